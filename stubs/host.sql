-- Stand-in for the host platform's own tables: system parameters, table defines, BOTP links,
-- permission settings and grants, declared operations and the operation log.
CREATE TABLE t_sys_param (orgid BIGINT, paramkey VARCHAR(50), paramvalue VARCHAR(255));
CREATE TABLE t_table_define (tableid BIGINT PRIMARY KEY, entitynumber VARCHAR(50));
CREATE TABLE t_botp_link (ttableid BIGINT, tbillid BIGINT, stableid BIGINT, sbillid BIGINT);
-- controlfunction '1': the entity's functions are permission controlled; dimension DIM_ORG, DIM_NULL, ...
CREATE TABLE t_perm_ctrl (entity VARCHAR(50) PRIMARY KEY, controlfunction CHAR(1), dimension VARCHAR(30),
  datadimfield VARCHAR(50), dataassistdimfield VARCHAR(50), mainorg VARCHAR(50));
-- orgid NULL: granted for every org
CREATE TABLE t_perm_grant (userid BIGINT, entity VARCHAR(50), permitem VARCHAR(50), orgid BIGINT);
-- optype 'delete': the operation removes the bills
CREATE TABLE t_operation (entity VARCHAR(50), opkey VARCHAR(50), optype VARCHAR(20));
CREATE TABLE t_operation_log (entity VARCHAR(50), billid BIGINT, opkey VARCHAR(50), variables VARCHAR(2000));
