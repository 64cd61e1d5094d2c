CREATE INDEX teacher_login_name IF NOT EXISTS FOR (t:Teacher) ON (t.loginName);
