// Seed of the notifications: a notification sent to every client, shown in the notifications list.
module.exports = async (api, ensure) => {
  const id = await ensure(
    'Notification',
    { title: 'Bem-vindo à Galnodor' },
    { body: 'Peça sua primeira corrida pelo app e acompanhe tudo por aqui.', ACL: {} }
  );
  console.log(`seed notify: Notification=${id}`);
};
