// Seed of the ride in progress, rating and Pix: the achievements a rating can tick, the Pix
// receiver, what the ride screen reads of the stand-in driver (seeded by request.js), and the
// realtime server (RabbitMQ, started by start.sh) in the app settings.
const PUBLIC_READ = { '*': { read: true } };

// type: "" the driver, "car" the vehicle, "moto" the helmet; shown for ratings in [min, max]. An
// unrated (or hidden) row has 0 stars, so the low ones start at 1.
const ACHIEVEMENTS = [
  { nome: 'Motorista educado', tipo: '', notaMinima: 4, notaMaxima: 5 },
  { nome: 'Direção segura', tipo: '', notaMinima: 4, notaMaxima: 5 },
  { nome: 'Boa conversa', tipo: '', notaMinima: 4, notaMaxima: 5 },
  { nome: 'Direção perigosa', tipo: '', notaMinima: 1, notaMaxima: 3 },
  { nome: 'Atrasou', tipo: '', notaMinima: 1, notaMaxima: 3 },
  { nome: 'Veículo limpo', tipo: 'car', notaMinima: 4, notaMaxima: 5 },
  { nome: 'Veículo sujo', tipo: 'car', notaMinima: 1, notaMaxima: 3 },
  { nome: 'Capacete limpo', tipo: 'moto', notaMinima: 4, notaMaxima: 5 },
  { nome: 'Capacete sujo', tipo: 'moto', notaMinima: 1, notaMaxima: 3 },
];

const REALTIME_URL = 'amqp://127.0.0.1:5672';

module.exports = async (api, ensure, findOne) => {
  let order = 0;
  for (const row of ACHIEVEMENTS) {
    const id = await ensure('Achievement', { nome: row.nome }, { ...row, ordem: order++, ACL: PUBLIC_READ });
    await api('PUT', `/classes/Achievement/${id}`, row); // a database seeded before gets the new values
  }

  const pix = await ensure('ConfiguracaoPix', {}, { chave: 'pagamentos@galnodor.test', nome: 'Galnodor', cidade: 'Sao Paulo', ACL: {} });

  const driver = await findOne('Taxista', { telefone: '11988880000' });
  if (driver && !driver.celular) {
    await api('PUT', `/classes/Taxista/${driver.objectId}`, {
      celular: '11988880000',
      modeloMoto: driver.modelo || 'Sedan',
      cor_carro: 'Prata',
      localizacao: { __type: 'GeoPoint', latitude: -23.5585, longitude: -46.6622 },
      docs: [
        { type: 'driversLicense', situation: 'approved' },
        { type: 'criminalRecord', situation: 'approved' },
        { type: 'vehicleDocument', situation: 'approved' },
      ],
    });
  }

  // The driver's app installation: ChatActivity offers voice messages from app version 3.23.0 on Android.
  if (driver && !driver.installation) {
    const installation = await ensure('_Installation', { installationId: '5e0d1c2a-7b3f-4c1e-9a6d-11988880000a' }, { deviceType: 'android', appVersion: '3.24.0' });
    await api('PUT', `/classes/Taxista/${driver.objectId}`, { installation: { __type: 'Pointer', className: '_Installation', objectId: installation } });
  }

  const config = await findOne('ConfiguracoesApp', {});
  const realTime = config.realTime || {};
  if (!realTime.url) {
    await api('PUT', `/classes/ConfiguracoesApp/${config.objectId}`, { realTime: { ...realTime, active: true, url: REALTIME_URL } });
  }

  console.log(`seed ride: Achievement=${ACHIEVEMENTS.length} ConfiguracaoPix=${pix} Taxista=${driver && driver.objectId}`);
};
