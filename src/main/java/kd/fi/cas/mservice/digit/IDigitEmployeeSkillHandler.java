/*
 * Contract for a digital employee skill: each call takes a run context and returns that run's
 * result.
 */
package kd.fi.cas.mservice.digit;

import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;

/**
 * 数字员工技能处理接口
 */
public interface IDigitEmployeeSkillHandler {

    SkillRunResult handler(SkillRunContext skillRunContext);
}
