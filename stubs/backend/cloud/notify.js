// Stand-in cloud code for the app's notifications list and the ride chat.

const CHAT_CLASS = 'ChatMessage';
const NOTIFICATION_CLASS = 'Notification';

function requireUser(request) {
  if (!request.user && !request.master) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'sign in first');
  }
}

function requireString(value, name) {
  if (typeof value !== 'string' || value.trim() === '') {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, `${name} is required`);
  }
  return value.trim();
}

// One chat message as ChatManager reads it.
function chatRow(message) {
  const audio = message.get('audio');
  return {
    id: message.id,
    fromDriver: message.get('fromDriver') === true,
    text: message.get('text') || '',
    // Files read back by a query carry no server address: the URL is built from the file name.
    audio: audio ? `${Parse.serverURL}/files/${Parse.applicationId}/${audio.name()}` : undefined,
    duration: message.get('duration') || 0,
    createdAt: message.createdAt,
  };
}

/** Messages of a ride's chat, oldest first: { rideId }. */
Parse.Cloud.define('getChatMessages', async (request) => {
  requireUser(request);
  const query = new Parse.Query(CHAT_CLASS);
  query.equalTo('rideId', requireString(request.params.rideId, 'rideId'));
  query.ascending('createdAt');
  query.limit(1000);
  return (await query.find({ useMasterKey: true })).map(chatRow);
});

/**
 * Sends a message in a ride's chat: { rideId, text } or { rideId, audio (Base64), duration (ms) }.
 * The client sends as the passenger; the driver side (master key) adds fromDriver: true.
 */
Parse.Cloud.define('sendChatMessage', async (request) => {
  requireUser(request);
  const { text, audio, duration } = request.params;
  if (!text && !audio) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'text or audio is required');
  const message = new Parse.Object(CHAT_CLASS);
  message.set('rideId', requireString(request.params.rideId, 'rideId'));
  message.set('fromDriver', request.master === true && request.params.fromDriver === true);
  message.set('text', typeof text === 'string' ? text : '');
  if (request.user) message.set('sender', request.user);
  if (audio) {
    const file = new Parse.File('voice.m4a', { base64: requireString(audio, 'audio') }, 'audio/mp4');
    await file.save({ useMasterKey: true });
    message.set('audio', file);
    message.set('duration', Number(duration) || 0);
  }
  message.setACL(new Parse.ACL());
  await message.save(null, { useMasterKey: true });
  return chatRow(message);
});

/** The signed-in client's notifications (its own and those sent to everyone), newest first. */
Parse.Cloud.define('getNotifications', async (request) => {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'sign in first');
  const own = new Parse.Query(NOTIFICATION_CLASS).equalTo('user', request.user);
  const everyone = new Parse.Query(NOTIFICATION_CLASS).doesNotExist('user');
  const query = Parse.Query.or(own, everyone);
  query.descending('createdAt');
  query.skip(Number(request.params.skip) || 0);
  query.limit(Math.min(Number(request.params.limit) || 20, 100));
  return (await query.find({ useMasterKey: true })).map((n) => ({
    title: n.get('title') || '',
    body: n.get('body') || '',
    image: n.get('image'),
    link: n.get('link'),
    coupon: n.get('coupon'),
    createdAt: n.createdAt,
  }));
});

/**
 * Stores a promotion for one client (username) or for everyone and returns the push data the app
 * receives for it (master key only): { title, body, image?, link?, coupon?, username? }.
 */
Parse.Cloud.define('sendNotification', async (request) => {
  if (!request.master) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'master key only');
  const { image, link, coupon, username } = request.params;
  const notification = new Parse.Object(NOTIFICATION_CLASS);
  notification.set('title', requireString(request.params.title, 'title'));
  notification.set('body', requireString(request.params.body, 'body'));
  const data = { title: notification.get('title'), body: notification.get('body') };
  for (const [key, value] of Object.entries({ image, link, coupon })) {
    if (typeof value === 'string' && value !== '') {
      notification.set(key, value);
      data[key] = value;
    }
  }
  if (username) {
    const user = await new Parse.Query(Parse.User).equalTo('username', username).first({ useMasterKey: true });
    if (!user) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no user ${username}`);
    notification.set('user', user);
  }
  notification.setACL(new Parse.ACL());
  await notification.save(null, { useMasterKey: true });
  return data;
});
