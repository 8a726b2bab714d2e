-- The example's data: base data, bills of every job, and the host's settings for them.
-- Dates are relative to today: @m is the first instant of this month, @lm of last month.
SET @m = DATE_TRUNC('MONTH', LOCALTIMESTAMP);
SET @lm = DATEADD('MONTH', -1, @m);
INSERT INTO bos_org VALUES (1, 'ORG01', '华东公司'), (2, 'ORG02', '华南公司'), (3, 'ORG03', '华北公司'),
  (4, 'ORG04', '西南公司');
INSERT INTO bd_currency VALUES (1, 'CNY', '人民币');
INSERT INTO bd_period VALUES (1, 'P01', @m);
INSERT INTO bd_accountbanks VALUES (1, 'BA01', '招行基本户', '6225000001'), (2, 'BA02', '工行一般户', '6222000002');
INSERT INTO am_accountbank VALUES (1, 'AB01', '招行基本户', '0'), (2, 'AB02', '内部虚拟户', '1');
INSERT INTO cas_bankcgsetting VALUES (1, 'BCS01', '银企对账方案');

-- 1. reconciliation: "cs105" per org: 1 DAP, 2 VCH, 3 MIX, 4 MIX_TRANS
INSERT INTO t_sys_param VALUES (1, 'cs105', '0'), (2, 'cs105', '1'), (3, 'cs105', '3'), (4, 'cs105', '4');
INSERT INTO cas_bankjournal VALUES (101, 'J101', 1, 1, 'cas_paybill_cash', 501), (102, 'J102', 1, 1, 'gl_voucher', 9002),
  (201, 'J201', 2, 1, 'gl_voucher', 9003), (202, 'J202', 2, 1, 'cas_recbill', 601),
  (301, 'J301', 3, 1, 'gl_voucher', 9004), (302, 'J302', 3, 1, 'cas_recbill', 601),
  (401, 'J401', 4, 1, 'bei_transdetail', 0), (402, 'J402', 4, 1, 'bei_transdetail', 0);
INSERT INTO cas_bankjournal_bankcheckentity VALUES (4011, 401, 'FLAG-A'), (4021, 402, 'FLAG-B');
INSERT INTO ai_daptracker VALUES (1, 1, 1, 'cas_paybill', 501, 9001), (2, 3, 1, 'cas_recbill', 601, 9005),
  (3, 4, 1, 'cas_recbill', 602, 9006), (4, 4, 1, 'cas_exchangebill', 701, 9007);
INSERT INTO cas_paybill VALUES (501, 'FK501', 1), (502, 'FK502', 2), (503, 'FK503', 1), (504, 'FK504', 1),
  (505, 'FK505', 2);
INSERT INTO cas_recbill VALUES (601, 'SK601', 3), (602, 'SK602', 4);
INSERT INTO cas_recbill_bankcheckentity VALUES (6021, 602, 'FLAG-A');
INSERT INTO cas_exchangebill VALUES (701, 'HB701', 'FLAG-B', NULL);

-- 2-5. operations the host declares
INSERT INTO t_operation VALUES ('cas_paybill', 'audit', 'audit'), ('cas_downbankstate', 'download', 'download'),
  ('cas_bankvccheck', 'balanceadjust', 'balanceadjust'), ('cdm_payablebill', 'casdel', 'delete'),
  ('cdm_drafttradebill', 'casdel', 'delete');
INSERT INTO cas_bankvccheck VALUES (1, 'VC001', 1, 1, 1);
INSERT INTO cas_cashmgtinit VALUES (1, 1, 1, '1');
INSERT INTO cas_balanceadjust VALUES
  (1, 'BA001', 'C', @lm, 1, 1, 1, 1, 1000, 200, 50, 1150, 1100, 30, 20, 1110, 40),
  (2, 'BA002', 'A', DATEADD('DAY', -1, @m), 1, 1, 1, 1, 1200, 0, 0, 1200, 1200, 0, 0, 1200, 0),
  (3, 'BA003', 'A', DATEADD('YEAR', 1, @m), 1, 1, 1, 1, 1300, 0, 0, 1300, 1300, 0, 0, 1300, 0);

-- 6. view permission of user 100 on payment bills, through their upstream bills
INSERT INTO t_table_define VALUES (10, 'cas_paybill'), (11, 'ap_payapply'), (12, 'cdm_payablebill');
INSERT INTO ap_payapply VALUES (801, 'PA801', 1), (802, 'PA802', 2);
INSERT INTO cdm_payablebill VALUES (1001, 'PB1001'), (1002, 'PB1002'), (1003, 'PB1003');
INSERT INTO t_botp_link VALUES (10, 501, 11, 801), (10, 502, 11, 802), (10, 503, 12, 1001), (10, 505, 11, 802),
  (10, 505, 12, 1001);
INSERT INTO t_perm_ctrl VALUES ('ap_payapply', '1', 'DIM_ORG', 'org', NULL, 'org');
INSERT INTO t_perm_grant VALUES (100, 'ap_payapply', '47150e89000000ac', 1),
  (100, 'cdm_payablebill', '47150e89000000ac', NULL);

-- 7-8. transaction steps
INSERT INTO cdm_drafttradebill VALUES (1101, 'DT1101'), (1102, 'DT1102');
INSERT INTO cas_recbill_entry VALUES (6011, 601, 0, 0, 'OLD', 'OLD'), (6012, 601, 0, 0, 'OLD', 'OLD');

-- 9-12. skill runs: flows and reconciliation results this month and last month
INSERT INTO bei_intelrec VALUES (1, '3', 100, @m, @m, 'rule', 1), (2, '3', 200, @m, @m, 'claim', 1),
  (3, '3', 300, @m, @m, NULL, 1), (4, '3', 400, @m, @m, 'hand', 1), (5, '3', 500, @m, @m, 'rule', 2),
  (6, '3', 0, @m, @m, 'rule', 1), (7, '3', 700, @lm, @lm, 'automatch', 1), (8, '3', 800, @lm, @lm, 'manual', 1);
INSERT INTO bei_intelpay VALUES (1, '3', 100, @m, @m, 'beipay', 1), (2, '3', 200, @m, @m, ' ', 1),
  (3, '3', 300, @m, @m, 'manual', 1), (4, '3', 400, @lm, @lm, 'rule', 1), (5, '3', 500, @lm, @lm, 'rule', 2);
INSERT INTO cas_checkedresult VALUES (1, @m, 'byauto'), (2, @m, 'byauto'), (3, @m, 'byhand'), (4, @lm, 'byauto'),
  (5, @lm, 'byhand');
