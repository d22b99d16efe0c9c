// Seed of the client's own screens for the seeded passenger (5511999990000): three finished rides,
// two bookings (one with a driver's offer), two coupons in the wallet and one to add by code
// (BEMVINDO10), a wallet balance, and two favourite drivers and one blocked.
const PUBLIC_READ = { '*': { read: true } };
const DAY = 24 * 60 * 60 * 1000;

const pointer = (className, objectId) => ({ __type: 'Pointer', className, objectId });
const geo = (latitude, longitude) => ({ __type: 'GeoPoint', latitude, longitude });
const date = (ms) => ({ __type: 'Date', iso: new Date(ms).toISOString() });

const RIDES = [
  { codigo: 'HIST0001', from: 'Av. Paulista, 1000', to: 'Rua Augusta, 500', o: [-23.5614, -46.6559], d: [-23.5534, -46.6543], total: 18.5 },
  { codigo: 'HIST0002', from: 'Rua Augusta, 500', to: 'Praça da Sé', o: [-23.5534, -46.6543], d: [-23.5503, -46.6339], total: 22.9 },
  { codigo: 'HIST0003', from: 'Praça da Sé', to: 'Parque Ibirapuera', o: [-23.5503, -46.6339], d: [-23.5874, -46.6576], total: 31.4 },
];

const COUPONS = [
  { codigo: 'CORRIDA5', titulo: 'R$ 5 na próxima corrida', valor_desconto: 5, own: true },
  {
    codigo: 'CENTRO15',
    titulo: '15% para o centro',
    porcentagem_desconto: 15,
    isLimitedByDestinations: true,
    destinations: [{ address: 'Praça da Sé', lat: -23.5503, lng: -46.6339 }],
    own: true,
  },
  { codigo: 'BEMVINDO10', titulo: 'R$ 10 de boas-vindas', valor_desconto: 10, isLimitedOnePerUser: true, own: false },
];

const DRIVERS = [
  { telefone: '11977770001', nome: 'Ana Motorista', placa: 'FAV1A11', modelo: 'Hatch branco' },
  { telefone: '11977770002', nome: 'Bruno Motorista', placa: 'FAV2B22', modelo: 'Sedan preto' },
  { telefone: '11977770003', nome: 'Carlos Motorista', placa: 'BLK3C33', modelo: 'SUV cinza' },
];

module.exports = async (api, ensure, findOne) => {
  const user = await findOne('_User', { username: '5511999990000' });
  const client = await findOne('Cliente', { user: pointer('_User', user.objectId) });
  const acl = { [user.objectId]: { read: true, write: true } };
  const cliente = pointer('Cliente', client.objectId);
  const driver = await findOne('Taxista', { telefone: '11988880000' });
  const car = await findOne('Servicos', { nome: 'Carro' });

  for (const [i, ride] of RIDES.entries()) {
    await ensure('Corrida', { codigo: ride.codigo }, {
      cliente,
      taxista: pointer('Taxista', driver.objectId),
      servico: pointer('Servicos', car.objectId),
      formaPagamento: pointer('FormaPagamento', 'KKmNHsKvow'),
      status: pointer('StatusCorrida', 'rsFinished'),
      placa: driver.placa,
      enderecoOrigem: ride.from,
      enderecoDestino: ride.to,
      localOrigem: geo(...ride.o),
      coordenadasDestino: [ride.d],
      valorEstimado: String(ride.total),
      total: ride.total,
      finalizadaEm: date(Date.now() - (i + 1) * DAY),
      ACL: acl,
    });
  }

  const bookings = [
    { originText: 'Rua Augusta, 500', destinyText: 'Aeroporto de Congonhas', status: 'offered', days: 2, driver: true },
    { originText: 'Av. Paulista, 1000', destinyText: 'Estação da Luz', status: 'scheduled', days: 3, driver: false },
  ];
  for (const booking of bookings) {
    await ensure('CorridaAgendada', { cliente, originText: booking.originText, destinyText: booking.destinyText }, {
      servico: pointer('Servicos', car.objectId),
      formaPagamento: pointer('FormaPagamento', 'KKmNHsKvow'),
      originCoordinates: [-23.5534, -46.6543],
      destinyCoordinates: [-23.6261, -46.6564],
      estimatedPrice: 42.0,
      whenToCallRaceMs: Date.now() + booking.days * DAY,
      status: booking.status,
      ...(booking.driver ? { taxista: pointer('Taxista', driver.objectId) } : {}),
      ACL: acl,
    });
  }

  const owned = [];
  for (const { own, ...coupon } of COUPONS) {
    const id = await ensure('Cupom', { codigo: coupon.codigo }, {
      ...coupon,
      ativo: true,
      data_expiracao: date(Date.now() + 90 * DAY),
      ACL: PUBLIC_READ,
    });
    if (own) owned.push(pointer('Cupom', id));
  }

  const drivers = [];
  for (const row of DRIVERS) drivers.push(await ensure('Taxista', { telefone: row.telefone }, { ...row, ACL: PUBLIC_READ }));

  const walletId = await ensure('Wallet', { cliente }, { saldo: 25, creditoMinimo: 10, ACL: { [user.objectId]: { read: true } } });

  const current = await findOne('Cliente', { objectId: client.objectId });
  const update = {};
  if (!current.wallet) update.wallet = pointer('Wallet', walletId);
  if (!current.cupons) update.cupons = owned;
  if (!current.favoriteDrivers) update.favoriteDrivers = drivers.slice(0, 2);
  if (!current.blackList) update.blackList = drivers.slice(2);
  if (Object.keys(update).length) await api('PUT', `/classes/Cliente/${client.objectId}`, update);

  // Settings the drivers lists and the legal links of the settings screen read.
  const config = await findOne('ConfiguracoesApp', {});
  const passenger = config.configuracoes_app_passageiro || {};
  if (!passenger.favoriteListDriverEnable || !passenger.termLink) {
    await api('PUT', `/classes/ConfiguracoesApp/${config.objectId}`, {
      configuracoes_app_passageiro: {
        ...passenger,
        favoriteListDriverEnable: true,
        blackListDriverEnable: true,
        termLink: {
          privacy: { link: 'http://127.0.0.1:1337/help/privacidade' },
          use: { link: 'http://127.0.0.1:1337/help/termos' },
        },
      },
    });
  }

  console.log(`seed screens: Cliente=${client.objectId} Wallet=${walletId} Taxista=${drivers.join(',')}`);
};
