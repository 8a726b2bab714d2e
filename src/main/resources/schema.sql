-- Tables of the entities that fi-cas-mservice reads and writes: one table per entity, named as the
-- entity, keyed by id. An entry or a multi-base-data property is a child table <entity>_<property>
-- whose pid references the bill; a reference is a column that references its base data table.
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100));
CREATE TABLE bd_currency (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100));
CREATE TABLE bd_period (id BIGINT PRIMARY KEY, number VARCHAR(50), begindate TIMESTAMP);
CREATE TABLE bd_accountbanks (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100),
  bankaccountnumber VARCHAR(50));
CREATE TABLE am_accountbank (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), isvirtual CHAR(1));
CREATE TABLE cas_bankcgsetting (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100));

CREATE TABLE cas_bankjournal (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
  period BIGINT REFERENCES bd_period(id), sourcebilltype VARCHAR(50), sourcebillid BIGINT);
CREATE TABLE cas_bankjournal_bankcheckentity (id BIGINT PRIMARY KEY,
  pid BIGINT REFERENCES cas_bankjournal(id) ON DELETE CASCADE, ebankcheckflag VARCHAR(50));
CREATE TABLE cas_cashjournal (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
  period BIGINT REFERENCES bd_period(id), sourcebilltype VARCHAR(50), sourcebillid BIGINT);
CREATE TABLE cas_cashjournal_bankcheckentity (id BIGINT PRIMARY KEY,
  pid BIGINT REFERENCES cas_cashjournal(id) ON DELETE CASCADE, ebankcheckflag VARCHAR(50));
CREATE TABLE ai_daptracker (id BIGINT PRIMARY KEY, org BIGINT REFERENCES bos_org(id),
  period BIGINT REFERENCES bd_period(id), billtype VARCHAR(50), sourcebillid BIGINT, voucherid BIGINT);

CREATE TABLE cas_recbill (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id));
CREATE TABLE cas_recbill_bankcheckentity (id BIGINT PRIMARY KEY,
  pid BIGINT REFERENCES cas_recbill(id) ON DELETE CASCADE, ebankcheckflag VARCHAR(50));
CREATE TABLE cas_recbill_entry (id BIGINT PRIMARY KEY, pid BIGINT REFERENCES cas_recbill(id) ON DELETE CASCADE,
  e_sourcebillid BIGINT, e_sourcebillentryid BIGINT, e_corebillno VARCHAR(50), e_corebilltype VARCHAR(50));
CREATE TABLE cas_paybill (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id));
CREATE TABLE cas_paybill_bankcheckentity (id BIGINT PRIMARY KEY,
  pid BIGINT REFERENCES cas_paybill(id) ON DELETE CASCADE, ebankcheckflag VARCHAR(50));
CREATE TABLE cas_agentpaybill (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id));
CREATE TABLE cas_agentpaybill_bankcheckentity (id BIGINT PRIMARY KEY,
  pid BIGINT REFERENCES cas_agentpaybill(id) ON DELETE CASCADE, ebankcheckflag VARCHAR(50));
CREATE TABLE cas_exchangebill (id BIGINT PRIMARY KEY, billno VARCHAR(50), buybankcheckflag VARCHAR(50),
  sellingbankcheckflag VARCHAR(50));
CREATE TABLE fca_transupbill (id BIGINT PRIMARY KEY, billno VARCHAR(50));
CREATE TABLE fca_transupbill_entrys (id BIGINT PRIMARY KEY,
  pid BIGINT REFERENCES fca_transupbill(id) ON DELETE CASCADE, bankcheckflag VARCHAR(50));
CREATE TABLE fca_transdownbill (id BIGINT PRIMARY KEY, billno VARCHAR(50));
CREATE TABLE fca_transdownbill_entrys (id BIGINT PRIMARY KEY,
  pid BIGINT REFERENCES fca_transdownbill(id) ON DELETE CASCADE, bankcheckflag VARCHAR(50));
CREATE TABLE ifm_transhandlebill (id BIGINT PRIMARY KEY, billno VARCHAR(50), beibankcheckflag VARCHAR(50));
CREATE TABLE ap_payapply (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id));
CREATE TABLE cdm_payablebill (id BIGINT PRIMARY KEY, billno VARCHAR(50));
CREATE TABLE cdm_drafttradebill (id BIGINT PRIMARY KEY, billno VARCHAR(50));

CREATE TABLE cas_downbankstate (id BIGINT PRIMARY KEY, begindate TIMESTAMP, enddate TIMESTAMP);
CREATE TABLE cas_downbankstate_org (id BIGINT PRIMARY KEY,
  pid BIGINT REFERENCES cas_downbankstate(id) ON DELETE CASCADE, fbasedataid BIGINT REFERENCES bos_org(id));
CREATE TABLE cas_downbankstate_accountbank (id BIGINT PRIMARY KEY,
  pid BIGINT REFERENCES cas_downbankstate(id) ON DELETE CASCADE,
  fbasedataid BIGINT REFERENCES bd_accountbanks(id));
CREATE TABLE cas_bankvccheck (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
  accountbank BIGINT REFERENCES bd_accountbanks(id), currency BIGINT REFERENCES bd_currency(id));
CREATE TABLE cas_cashmgtinit (id BIGINT PRIMARY KEY, org BIGINT REFERENCES bos_org(id),
  currentperiod BIGINT REFERENCES bd_period(id), isfinishinit CHAR(1));
CREATE TABLE cas_balanceadjust (id BIGINT PRIMARY KEY, billno VARCHAR(50), billstatus CHAR(1), bizdate TIMESTAMP,
  org BIGINT REFERENCES bos_org(id), bankaccount BIGINT REFERENCES bd_accountbanks(id),
  bankcgsetting BIGINT REFERENCES cas_bankcgsetting(id), currency BIGINT REFERENCES bd_currency(id),
  journalbalamt DECIMAL(23, 10), bankgotamt DECIMAL(23, 10), bankpayedamt DECIMAL(23, 10),
  adjustjournalamt DECIMAL(23, 10), statmntbalamt DECIMAL(23, 10), entprgotamt DECIMAL(23, 10),
  entprpayedamt DECIMAL(23, 10), adjuststatementamt DECIMAL(23, 10), diffamount DECIMAL(23, 10));

CREATE TABLE bei_intelrec (id BIGINT PRIMARY KEY, receredtype VARCHAR(10), creditamount DECIMAL(23, 10),
  biztime TIMESTAMP, bizdate TIMESTAMP, receredway VARCHAR(20), accountbank BIGINT REFERENCES am_accountbank(id));
CREATE TABLE bei_intelpay (id BIGINT PRIMARY KEY, receredtype VARCHAR(10), debitamount DECIMAL(23, 10),
  biztime TIMESTAMP, bizdate TIMESTAMP, receredway VARCHAR(20), accountbank BIGINT REFERENCES am_accountbank(id));
CREATE TABLE cas_checkedresult (id BIGINT PRIMARY KEY, checkdate TIMESTAMP, checktype VARCHAR(20));
