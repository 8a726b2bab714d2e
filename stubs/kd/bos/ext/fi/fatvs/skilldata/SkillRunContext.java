// Stand-in for the host platform's skill run context: the skill and its run window.
package kd.bos.ext.fi.fatvs.skilldata;

import java.util.Date;

public class SkillRunContext {

  private String skillNum;
  private Date startTime;
  private Date endTime;

  public String getSkillNum() {
    return skillNum;
  }

  public void setSkillNum(String skillNum) {
    this.skillNum = skillNum;
  }

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }
}
