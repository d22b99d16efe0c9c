// Stand-in cloud code of the client's own screens: ride history and details, scheduled rides
// (bookings of class CorridaAgendada), coupons (class Cupom), wallet and saved cards, favourite
// and blocked drivers. Every function works for the signed-in user's own Cliente row.
// The card payment provider is a stand-in too (billing, below): it keeps a card's last digits
// and brand only, and answers "unpaid" to every charge.
const crypto = require('crypto');

const { MASTER, STATUS, ERROR_WITH_MESSAGE, statusPointer, currentClient } = require('./common');
const DRIVER_LISTS = ['favoriteDrivers', 'blackList'];
const OPEN_BOOKING = ['scheduled', 'offered', 'accepted'];
const MAX_CARDS = 5; // as WalletPresenter.MAX_CARDS

const ownedBy = (row, client) => row && row.get('cliente') && row.get('cliente').id === client.id;

// ---- Ride history and details ----

function rideQuery() {
  return new Parse.Query('Corrida').include(['status', 'taxista', 'servico', 'formaPagamento']);
}

/** RideHistoricPresenter: { clientId, skip, limit } -> the client's rides, newest first. */
Parse.Cloud.define('getRideHistory', async ({ params, user }) => {
  const client = await currentClient(user);
  if (params.clientId && params.clientId !== client.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'not your client');
  }
  return rideQuery()
    .equalTo('cliente', client)
    .descending('createdAt')
    .skip(Math.max(0, params.skip || 0))
    .limit(Math.min(Math.max(1, params.limit || 10), 100))
    .find(MASTER);
});

/** RideDetailsPresenter: { rideId } -> one of the client's rides. */
Parse.Cloud.define('getRideDetails', async ({ params, user }) => {
  const client = await currentClient(user);
  const ride = await rideQuery().get(String(params.rideId || ''), MASTER).catch(() => null);
  if (!ownedBy(ride, client)) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'ride not found');
  return ride;
});

// ---- Scheduled rides (CorridaAgendada, booked by bookRace) ----
// status: scheduled (waiting for a driver) -> offered (a driver offered to take it) -> accepted
// (the client took the offer) -> started (became a ride, "corrida"); or canceled.

async function booking(client, id) {
  const row = await new Parse.Query('CorridaAgendada').include('taxista').get(String(id || ''), MASTER).catch(() => null);
  if (!ownedBy(row, client)) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'booking not found');
  return row;
}

/** [lat, lng] or {lat, lng} / {latitude, longitude}, as the app sent it. */
function latLng(value) {
  if (Array.isArray(value) && value.length >= 2) return [Number(value[0]), Number(value[1])];
  if (value && typeof value === 'object') return [Number(value.lat ?? value.latitude), Number(value.lng ?? value.longitude)];
  return null;
}

/** ScheduledRides.kt: { status: "offered" | "booked" } -> [{ id, date, origin, destination, price, driverName }]. */
Parse.Cloud.define('getScheduledRides', async ({ params, user }) => {
  const client = await currentClient(user);
  const query = new Parse.Query('CorridaAgendada').equalTo('cliente', client).include('taxista').ascending('whenToCallRaceMs');
  if (params.status === 'offered') query.equalTo('status', 'offered');
  else query.containedIn('status', OPEN_BOOKING);
  return (await query.find(MASTER)).map((row) => ({
    id: row.id,
    date: new Date(row.get('whenToCallRaceMs')),
    origin: row.get('originText') || '',
    destination: row.get('destinyText') || '',
    price: Number(row.get('estimatedPrice')) || 0,
    driverName: row.get('taxista') ? row.get('taxista').get('nome') : null,
  }));
});

/** AvailableRidesPresenter: { rideId } -> the client takes the driver's offer. */
Parse.Cloud.define('acceptScheduledRide', async ({ params, user }) => {
  const row = await booking(await currentClient(user), params.rideId);
  if (row.get('status') !== 'offered') throw new Parse.Error(ERROR_WITH_MESSAGE, 'Esta corrida não tem oferta de motorista.');
  row.set('status', 'accepted');
  await row.save(null, MASTER);
  return { rideId: row.id };
});

/** BookedRidesPresenter: { rideId } -> the booking is canceled. */
Parse.Cloud.define('cancelScheduledRide', async ({ params, user }) => {
  const row = await booking(await currentClient(user), params.rideId);
  if (!OPEN_BOOKING.includes(row.get('status'))) throw new Parse.Error(ERROR_WITH_MESSAGE, 'Esta corrida não pode mais ser cancelada.');
  row.set({ status: 'canceled', canceladaEm: new Date() });
  await row.save(null, MASTER);
  return { rideId: row.id };
});

/**
 * BookedRidesPresenter: { rideId } -> a booking whose driver the client accepted becomes the
 * client's ride (class Corrida, already accepted by that driver); answers the ride's id.
 */
Parse.Cloud.define('startScheduledRide', async ({ params, user }) => {
  const client = await currentClient(user);
  const row = await booking(client, params.rideId);
  if (row.get('status') !== 'accepted' || !row.get('taxista')) {
    throw new Parse.Error(ERROR_WITH_MESSAGE, 'A corrida só pode começar depois de aceitar um motorista.');
  }
  const driver = row.get('taxista');
  const origin = latLng(row.get('originCoordinates'));
  const destination = latLng(row.get('destinyCoordinates'));
  const ride = new Parse.Object('Corrida');
  ride.set({
    cliente: client,
    taxista: driver,
    placa: driver.get('placa'),
    status: statusPointer(STATUS.ACCEPTED),
    enderecoOrigem: row.get('originText'),
    enderecoDestino: row.get('destinyText') || '',
    valorEstimado: String(row.get('estimatedPrice') || 0),
    agendada: true,
  });
  if (origin) ride.set('localOrigem', new Parse.GeoPoint(origin[0], origin[1]));
  if (destination) ride.set('coordenadasDestino', [destination]);
  for (const key of ['servico', 'formaPagamento', 'cidade']) if (row.get(key)) ride.set(key, row.get(key));
  ride.setACL(row.getACL());
  await ride.save(null, MASTER);
  row.set({ status: 'started', corrida: ride });
  await row.save(null, MASTER);
  return { rideId: ride.id };
});

/** RideSyncScheduler's reminder: { rideId } -> whether the booking is still open and has its driver. */
Parse.Cloud.define('getScheduledRide', async ({ params, user }) => {
  const row = await booking(await currentClient(user), params.rideId);
  return { open: OPEN_BOOKING.includes(row.get('status')), hasDriver: row.get('status') === 'accepted' };
});

/** The driver's side (stand-in, master key): the seeded driver offers to take a booking. */
Parse.Cloud.define(
  'standInDriverOfferBooking',
  async ({ params }) => {
    const row = await new Parse.Query('CorridaAgendada').get(params.rideId, MASTER);
    if (row.get('status') !== 'scheduled') throw new Parse.Error(ERROR_WITH_MESSAGE, 'booking is not waiting for a driver');
    const driver = await new Parse.Query('Taxista').equalTo('telefone', '11988880000').first(MASTER);
    row.set({ status: 'offered', taxista: driver });
    await row.save(null, MASTER);
    return { rideId: row.id, driverId: driver.id };
  },
  { requireMaster: true }
);

// ---- Coupons (Cupom; the client's coupons are the Cliente array "cupons") ----

function usable(coupon) {
  const expires = coupon.get('data_expiracao');
  return coupon.get('ativo') !== false && !(expires && expires < new Date());
}

async function clientCoupons(client) {
  const ids = (client.get('cupons') || []).map((coupon) => coupon.id);
  if (!ids.length) return [];
  const coupons = await new Parse.Query('Cupom').containedIn('objectId', ids).find(MASTER);
  return coupons.filter(usable);
}

/** CouponsPresenter.loadCoupons -> { coupons, active }: the client's usable coupons and the chosen one. */
Parse.Cloud.define('getCoupons', async ({ user }) => {
  const client = await currentClient(user);
  const coupons = await clientCoupons(client);
  const active = client.get('cupomAtivo');
  return { coupons, active: coupons.some((coupon) => coupon.id === active) ? active : null };
});

/** CouponsPresenter.applyCoupon: { code } -> the coupon, now in the client's coupons and the one in use. */
Parse.Cloud.define('applyCoupon', async ({ params, user }) => {
  const client = await currentClient(user);
  const code = String(params.code || '').trim().toUpperCase();
  const coupon = code && (await new Parse.Query('Cupom').equalTo('codigo', code).first(MASTER));
  if (!coupon) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Não existe cupom com este código.');
  if (!usable(coupon)) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Este cupom expirou.');
  if ((client.get('cupons') || []).some((own) => own.id === coupon.id)) {
    throw new Parse.Error(Parse.Error.DUPLICATE_VALUE, 'Este cupom já está na sua carteira.');
  }
  if (coupon.get('apenas_primeira_corrida') || coupon.get('isLimitedOnePerUser')) {
    const used = new Parse.Query('Corrida').equalTo('cliente', client);
    if (coupon.get('isLimitedOnePerUser')) used.equalTo('cupom', coupon);
    if (await used.first(MASTER)) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Este cupom não vale mais para você.');
  }
  client.addUnique('cupons', coupon);
  client.set('cupomAtivo', coupon.id);
  await client.save(null, MASTER);
  return coupon;
});

/** CouponsPresenter.selectCoupon: { couponId } -> the coupon of the next ride; null drops it. */
Parse.Cloud.define('selectCoupon', async ({ params, user }) => {
  const client = await currentClient(user);
  const id = params.couponId || null;
  if (id && !(await clientCoupons(client)).some((coupon) => coupon.id === id)) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'coupon not in your wallet');
  }
  if (id) client.set('cupomAtivo', id);
  else client.unset('cupomAtivo');
  await client.save(null, MASTER);
  return { active: id };
});

// ---- Wallet and cards ----

/** WalletPresenter.start -> { balance, minCredits, company, methods (active FormaPagamento rows) }. */
Parse.Cloud.define('getWallet', async ({ user }) => {
  const client = await currentClient(user);
  await client.fetchWithInclude(['wallet', 'empresa'], MASTER);
  const wallet = client.get('wallet');
  const company = client.get('empresa');
  const methods = await new Parse.Query('FormaPagamento').equalTo('ativo', true).find(MASTER);
  return {
    balance: (wallet && wallet.get('saldo')) || 0,
    minCredits: (wallet && wallet.get('creditoMinimo')) || 0,
    company: company ? company.get('nome') || company.id : null,
    methods,
  };
});

/** WalletPresenter.refreshCards -> the client's saved cards [{ id, number, type }]. */
Parse.Cloud.define('getCards', async ({ user }) => (await currentClient(user)).get('cards') || []);

const billing = {
  /** The brand the card number's prefix tells. */
  brand(number) {
    if (/^4/.test(number)) return 'visa';
    if (/^(5[1-5]|2(2[2-9]|[3-6]\d|7[01]|720))/.test(number)) return 'mastercard';
    return 'other';
  },

  /** Luhn check digit. */
  luhn(number) {
    let sum = 0;
    for (let i = 0; i < number.length; i++) {
      let digit = Number(number[number.length - 1 - i]);
      if (i % 2 === 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
      sum += digit;
    }
    return sum % 10 === 0;
  },

  /** Checks a card and keeps what the provider keeps: an id, the last digits and the brand. */
  tokenize({ number, holder, expiry, cvv }) {
    const digits = String(number || '').replace(/\D/g, '');
    if (digits.length < 13 || digits.length > 19 || !billing.luhn(digits)) throw new Error('Número de cartão inválido.');
    const [, month, year] = String(expiry || '').match(/^(\d{2})\/?(\d{2})$/) || [];
    const now = new Date();
    if (!month || month < 1 || month > 12 || new Date(2000 + Number(year), Number(month)) <= now) {
      throw new Error('Cartão vencido ou validade inválida.');
    }
    if (!/^\d{3,4}$/.test(String(cvv || ''))) throw new Error('Código de segurança inválido.');
    if (!String(holder || '').trim()) throw new Error('Informe o nome impresso no cartão.');
    return { id: crypto.randomBytes(5).toString('hex'), number: `•••• ${digits.slice(-4)}`, type: billing.brand(digits) };
  },

  /** A charge to a saved card: this stand-in never collects, so every charge stays unpaid. */
  charge(card, amount) {
    return { paid: false, cardId: card && card.id, amount, reason: 'payment provider unavailable' };
  },
};

/** AddCardActivity: { number, holder, expiry (MM/YY), cvv } -> the saved card; a refused card fails with the reason. */
Parse.Cloud.define('saveCard', async ({ params, user }) => {
  const client = await currentClient(user);
  const cards = client.get('cards') || [];
  if (cards.length >= MAX_CARDS) throw new Parse.Error(ERROR_WITH_MESSAGE, 'Limite de cartões atingido.');
  let card;
  try {
    card = billing.tokenize(params);
  } catch (e) {
    throw new Parse.Error(ERROR_WITH_MESSAGE, e.message);
  }
  client.set('cards', [...cards, card]);
  await client.save(null, MASTER);
  return card;
});

// ---- Favourite and blocked drivers (Cliente arrays of Taxista ids) ----

function driverList(name) {
  if (!DRIVER_LISTS.includes(name)) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'unknown driver list');
  return name;
}

/** DriversPresenter.load: { list } -> [{ id, name, model, plate, photoUrl }]. */
Parse.Cloud.define('getDrivers', async ({ params, user }) => {
  const client = await currentClient(user);
  const ids = client.get(driverList(params.list)) || [];
  const drivers = ids.length ? await new Parse.Query('Taxista').containedIn('objectId', ids).find(MASTER) : [];
  return drivers.map((driver) => ({
    id: driver.id,
    name: driver.get('nome'),
    model: driver.get('modelo') || driver.get('modeloMoto') || '',
    plate: driver.get('placa') || '',
    photoUrl: driver.get('foto') ? driver.get('foto').url() : null,
  }));
});

/** DriversPresenter.selectDriver: { list, driverId } -> the driver is off the list. */
Parse.Cloud.define('removeDriver', async ({ params, user }) => {
  const client = await currentClient(user);
  client.remove(driverList(params.list), params.driverId);
  await client.save(null, MASTER);
  return { removed: params.driverId };
});

module.exports = { billing };
