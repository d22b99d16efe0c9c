// Stand-in cloud code of the account screens (sign-in, sign-up, SMS code, password recovery),
// written from what ui/account and ui/passwordrecovery send and read.
// No SMS gateway or mail server exists here: messages are delivered to the Outbox class
// (master key only), where a reader such as a test finds them.
const crypto = require('crypto');

const { MASTER } = require('./common');
const RESEND_SECONDS = 60; // one SMS code or new password a minute per phone
const CODE_MINUTES = 10; // an SMS code expires after this
const MAX_CODE_ATTEMPTS = 5;

const digits = (value) => String(value || '').replace(/\D/g, '');

async function deliver(channel, to, text) {
  const message = new Parse.Object('Outbox');
  message.set({ channel, to, text });
  message.setACL(new Parse.ACL());
  await message.save(null, MASTER);
  console.log(`[outbox] ${channel} to ${to}: ${text}`);
}

function clientQuery(field, value) {
  return new Parse.Query('Cliente').equalTo(field, value).include('user');
}

/** The client whose CPF this is (only digits compared), or undefined. */
function clientByCpf(cpf) {
  return clientQuery('cpf', digits(cpf)).first(MASTER);
}

/**
 * SignInPresenter / SignUpModel: { username } (calling code + phone digits) or { cpf }.
 * Whether an account exists for it.
 */
Parse.Cloud.define('checkAccount', async ({ params }) => {
  if (params.cpf) return !!(await clientByCpf(params.cpf));
  const username = digits(params.username);
  if (!username) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'username is required');
  return !!(await new Parse.Query(Parse.User).equalTo('username', username).first(MASTER));
});

/** SignInPresenter: { cpf, password } -> the session token of the CPF's account. */
Parse.Cloud.define('logInWithCpf', async ({ params }) => {
  const client = await clientByCpf(params.cpf);
  const user = client && client.get('user');
  if (!user) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Invalid username/password.');
  const session = await Parse.User.logIn(user.get('username'), String(params.password || ''));
  return session.getSessionToken();
});

/** SignUpModel: { code } -> whether a client with that id (the referral code) exists. */
Parse.Cloud.define('checkReferrer', async ({ params }) => {
  const code = String(params.code || '').trim();
  if (code.length !== 10) return false;
  return !!(await new Parse.Query('Cliente').equalTo('objectId', code).first(MASTER));
});

/**
 * SmsPresenter: { phone (calling code + digits), mode }. Sends a 6-digit code unless one went
 * out less than a minute ago; answers how many seconds until another may be sent. For "register"
 * the phone must not belong to an account yet.
 */
Parse.Cloud.define('sendSmsCode', async ({ params }) => {
  const phone = digits(params.phone);
  if (phone.length < 8) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Número inválido');
  if (params.mode === 'register') {
    const taken = await new Parse.Query(Parse.User).equalTo('username', phone).first(MASTER);
    if (taken) throw new Parse.Error(Parse.Error.USERNAME_TAKEN, 'Este celular já está cadastrado');
  }
  const last = await new Parse.Query('SmsCode').equalTo('phone', phone).descending('createdAt').first(MASTER);
  const elapsed = last ? (Date.now() - last.createdAt.getTime()) / 1000 : Infinity;
  if (elapsed < RESEND_SECONDS) return Math.ceil(RESEND_SECONDS - elapsed);

  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  const row = new Parse.Object('SmsCode');
  row.set({
    phone,
    mode: String(params.mode || ''),
    code,
    attempts: 0,
    verified: false,
    expiresAt: new Date(Date.now() + CODE_MINUTES * 60000),
  });
  row.setACL(new Parse.ACL());
  await row.save(null, MASTER);
  await deliver('sms', phone, `Seu código de confirmação: ${code}`);
  return RESEND_SECONDS;
});

/** SmsPresenter: { phone, code } -> true when it matches the latest unexpired code sent. */
Parse.Cloud.define('checkSmsCode', async ({ params }) => {
  const phone = digits(params.phone);
  const row = await new Parse.Query('SmsCode').equalTo('phone', phone).descending('createdAt').first(MASTER);
  if (!row || row.get('expiresAt') < new Date() || row.get('attempts') >= MAX_CODE_ATTEMPTS) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Código expirado. Peça um novo código.');
  }
  if (row.get('code') !== digits(params.code)) {
    row.increment('attempts');
    await row.save(null, MASTER);
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Código inválido');
  }
  row.set('verified', true);
  await row.save(null, MASTER);
  return true;
});

/**
 * PasswordRecoveryPresenter: { phone (digits as on the client row), channel: "sms" | "email" }.
 * Gives the account a new random password, marks the client to change it, and sends it by the
 * channel. Answers { sent, wait }: at most once a minute per account.
 */
Parse.Cloud.define('resetPassword', async ({ params }) => {
  const phone = digits(params.phone);
  const client = phone && (await clientQuery('telefone', phone).first(MASTER));
  const user = client && client.get('user');
  if (!user) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Nenhuma conta com este celular');

  const byEmail = params.channel === 'email';
  const to = byEmail ? user.get('email') || client.get('email') : phone;
  if (!to) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Esta conta não tem e-mail cadastrado');

  const last = await new Parse.Query('PasswordReset').equalTo('user', user).descending('createdAt').first(MASTER);
  const elapsed = last ? (Date.now() - last.createdAt.getTime()) / 1000 : Infinity;
  if (elapsed < RESEND_SECONDS) return { sent: false, wait: Math.ceil(RESEND_SECONDS - elapsed) };

  const password = crypto.randomBytes(9).toString('base64').replace(/[^A-Za-z0-9]/g, '').slice(0, 8);
  user.setPassword(password);
  await user.save(null, MASTER);
  client.set('otherInfos', { ...(client.get('otherInfos') || {}), forceResetPassword: true });
  await client.save(null, MASTER);

  const reset = new Parse.Object('PasswordReset');
  reset.set({ user, channel: byEmail ? 'email' : 'sms' });
  reset.setACL(new Parse.ACL());
  await reset.save(null, MASTER);
  await deliver(byEmail ? 'email' : 'sms', to, `Sua nova senha: ${password}`);
  return { sent: true, wait: RESEND_SECONDS };
});
