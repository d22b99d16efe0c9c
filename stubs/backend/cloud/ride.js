// Stand-in cloud code of the ride in progress (TrafficCorrida and its presenter), the rating,
// the passenger's cancel reason and the Pix payment of a ride; and, stand-ins too, the driver's
// side of a ride (its statuses and position) and the bank's side of a Pix payment.
// Every passenger function works on the signed-in user's own rides.

const {
  MASTER, STATUS, ERROR_CANCELLED_BY_DRIVER, ERROR_RACE_CLOSED, ROAD_FACTOR, AVERAGE_SPEED,
  statusPointer, round2, currentClient,
} = require('./common');
const { haversine, encodePolyline } = require('./request');

const CANCELABLE = [STATUS.ACCEPTED, STATUS.DRIVER_ON_WAY, STATUS.DRIVER_ARRIVED, STATUS.WAITING];
const FINISHED = [STATUS.FINISHED, STATUS.CLOSED, STATUS.CHARGED];
const PIX_METHOD = 'f42a780b3c'; // FormaPagamento "Pix"
const ROUTE_STEP_M = 25; // the app checks whether the car is within 50 m of the route

const statusOf = (ride) => (ride.get('status') ? ride.get('status').id : null);

async function getRide(rideId) {
  const ride = rideId && (await new Parse.Query('Corrida').get(rideId, MASTER).catch(() => null));
  if (!ride) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'ride not found');
  return ride;
}

/** The ride, when it is the signed-in user's. */
async function ownRide(user, rideId) {
  const client = await currentClient(user);
  const ride = await getRide(rideId);
  if (!ride.get('cliente') || ride.get('cliente').id !== client.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'not your ride');
  }
  return { client, ride };
}

const isPoint = (p) => Array.isArray(p) && p.length === 2 && p.every((v) => typeof v === 'number');

/**
 * RideInProgressPresenter.requestRoute: { origin, destination: [lat, lng], waypoints: [[lat, lng]] }
 * -> { polyline, distance (m), time (s) }. The road is the straight legs between the points, a
 * point every few metres; distance and time as the fare estimate works them out.
 */
Parse.Cloud.define('getRoute', async ({ params }) => {
  const { origin, destination } = params;
  const stops = (params.waypoints || []).filter(isPoint);
  if (!isPoint(origin) || !isPoint(destination)) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'origin and destination are [lat, lng]');
  }
  const legs = [origin, ...stops, destination];
  const points = [origin];
  let straight = 0;
  for (let i = 1; i < legs.length; i++) {
    const [from, to] = [legs[i - 1], legs[i]];
    const length = haversine(from, to);
    straight += length;
    const steps = Math.max(1, Math.ceil(length / ROUTE_STEP_M));
    for (let s = 1; s <= steps; s++) {
      points.push([from[0] + ((to[0] - from[0]) * s) / steps, from[1] + ((to[1] - from[1]) * s) / steps]);
    }
  }
  const distance = Math.round(straight * ROAD_FACTOR);
  return { polyline: encodePolyline(points), distance, time: Math.round(distance / AVERAGE_SPEED) };
});

/**
 * TrafficCorrida: { driverID } -> the driver of one of the user's rides (class Taxista), with
 * its rating as the screen reads it: avaliacao { averageDriver, finished }, and its installation
 * (deviceType, appVersion) the chat reads.
 */
Parse.Cloud.define('getDriver', async ({ params, user }) => {
  const client = await currentClient(user);
  const driver = await new Parse.Query('Taxista').include('installation').get(params.driverID, MASTER).catch(() => null);
  if (!driver) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'driver not found');
  const served = await new Parse.Query('Corrida').equalTo('cliente', client).equalTo('taxista', driver).first(MASTER);
  if (!served) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'not your driver');

  const json = driver.toJSON();
  const rating = driver.get('avaliacao');
  if (typeof rating !== 'object' || rating === null) {
    json.avaliacao = { averageDriver: rating || 0, finished: String(driver.get('corridas') || 0) };
  }
  return Parse.Object.fromJSON({ className: 'Taxista', ...json });
});

/** TrafficCorrida: { driverId } -> { status: { id } }, the driver's own status (StatusCondutor). */
Parse.Cloud.define('getDriverStatus', async ({ params, user }) => {
  await currentClient(user);
  const driver = await new Parse.Query('Taxista').get(params.driverId, MASTER).catch(() => null);
  if (!driver) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'driver not found');
  const status = driver.get('status_condutor');
  return { status: { id: status ? status.id : '' } };
});

/**
 * RideInProgressPresenter.finishRide: { rideId } -> the passenger cancels a ride the driver took
 * and has not started yet.
 */
Parse.Cloud.define('cancelRide', async ({ params, user }) => {
  const { ride } = await ownRide(user, params.rideId);
  const status = statusOf(ride);
  if (status === STATUS.CANCELED_BY_DRIVER) throw new Parse.Error(ERROR_CANCELLED_BY_DRIVER, 'ride canceled by the driver');
  if (!CANCELABLE.includes(status)) throw new Parse.Error(ERROR_RACE_CLOSED, 'ride can no longer be cancelled');
  ride.set({ status: statusPointer(STATUS.CANCELED), canceladaEm: new Date() });
  await ride.save(null, MASTER);
  return { rideId: ride.id };
});

/** CancelRideActivity: { rideId, reason } -> the closing message the screen shows. */
Parse.Cloud.define('saveCancelReason', async ({ params, user }) => {
  const { ride } = await ownRide(user, params.rideId);
  if (statusOf(ride) !== STATUS.CANCELED) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'ride not cancelled');
  if (typeof params.reason !== 'string' || params.reason.trim() === '') {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'reason is required');
  }
  ride.set('motivoCancelamento', params.reason.trim());
  await ride.save(null, MASTER);
  return { title: 'Corrida cancelada', message: 'Obrigado por nos contar o motivo.' };
});

// ---- Pix ----

const tlv = (id, value) => id + String(value.length).padStart(2, '0') + value;

function crc16(text) {
  let crc = 0xffff;
  for (const byte of Buffer.from(text, 'utf8')) {
    crc ^= byte << 8;
    for (let i = 0; i < 8; i++) crc = crc & 0x8000 ? ((crc << 1) ^ 0x1021) & 0xffff : (crc << 1) & 0xffff;
  }
  return crc.toString(16).toUpperCase().padStart(4, '0');
}

/** The "copia e cola" Pix code (EMV BR Code) of a payment of amount to the receiver's key. */
function brCode({ key, name, city }, amount, txid) {
  const payload =
    tlv('00', '01') +
    tlv('26', tlv('00', 'br.gov.bcb.pix') + tlv('01', key)) +
    tlv('52', '0000') +
    tlv('53', '986') +
    tlv('54', amount.toFixed(2)) +
    tlv('58', 'BR') +
    tlv('59', name.slice(0, 25)) +
    tlv('60', city.slice(0, 15)) +
    tlv('62', tlv('05', txid.slice(0, 25))) +
    '6304';
  return payload + crc16(payload);
}

const rideTotal = (ride) => round2(Number(ride.get('total') || ride.get('valorEstimado') || 0));

/** The Pix payment (class PagamentoPix) of a ride, made on first use. */
async function pixPaymentFor(ride) {
  const found = await new Parse.Query('PagamentoPix').equalTo('corrida', ride).first(MASTER);
  if (found) return found;
  const receiver = await new Parse.Query('ConfiguracaoPix').first(MASTER);
  if (!receiver) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no Pix receiver configured');
  const total = rideTotal(ride);
  const payment = new Parse.Object('PagamentoPix');
  payment.set({
    corrida: ride,
    cliente: ride.get('cliente'),
    valor: total,
    codigo: brCode({ key: receiver.get('chave'), name: receiver.get('nome'), city: receiver.get('cidade') }, total, ride.id),
    pago: false,
  });
  payment.setACL(new Parse.ACL());
  return payment.save(null, MASTER);
}

async function ownPixPayment(user, code) {
  const client = await currentClient(user);
  const payment = code && (await new Parse.Query('PagamentoPix').equalTo('codigo', code).first(MASTER));
  if (!payment || payment.get('cliente').id !== client.id) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Pix payment not found');
  return payment;
}

const pixView = (payment) => ({ code: payment.get('codigo'), total: payment.get('valor'), paid: payment.get('pago') === true });

/** PixPresenter: { pixKey } (the code) or { rideId } -> { code, total, paid }. */
Parse.Cloud.define('getPixPayment', async ({ params, user }) => {
  if (params.pixKey) return pixView(await ownPixPayment(user, params.pixKey));
  const { ride } = await ownRide(user, params.rideId);
  return pixView(await pixPaymentFor(ride));
});

/** PixPresenter: { pixKey } -> { paid }. */
Parse.Cloud.define('getPixPaymentStatus', async ({ params, user }) => {
  return { paid: (await ownPixPayment(user, params.pixKey)).get('pago') === true };
});

// ---- Rating ----

/**
 * RatingPresenter.sendRating: { rideId, rating, comment, vehicleRating, helmetRating,
 * achievements: [Achievement ids], blackList, favorite } -> { alreadyRated, driverListed,
 * pixKey, total }. A finished ride is rated once (class Avaliacao); the driver's average takes
 * the new rating; a driver ticked as favourite or blocked goes on the client's list; a top rating
 * earns the cashback the settings give; a ride paid by Pix and not paid yet gets its Pix code.
 */
Parse.Cloud.define('saveRating', async ({ params, user }) => {
  const { client, ride } = await ownRide(user, params.rideId);
  const { rating, comment } = params;
  if (!(typeof rating === 'number' && rating >= 0 && rating <= 5)) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'rating is a number from 0 to 5');
  }
  if (typeof comment !== 'string') throw new Parse.Error(Parse.Error.INVALID_QUERY, 'comment is text');
  if (!FINISHED.includes(statusOf(ride))) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'ride not finished');
  if (await new Parse.Query('Avaliacao').equalTo('corrida', ride).first(MASTER)) return { alreadyRated: true };

  const driver = ride.get('taxista') && (await ride.get('taxista').fetch(MASTER));
  const achievements = (params.achievements || []).filter((id) => typeof id === 'string');
  const row = new Parse.Object('Avaliacao');
  row.set({
    corrida: ride,
    cliente: client,
    taxista: driver,
    nota: rating,
    comentario: comment,
    notaVeiculo: Number(params.vehicleRating) || 0,
    notaCapacete: Number(params.helmetRating) || 0,
    achievements,
  });
  row.setACL(new Parse.ACL());
  await row.save(null, MASTER);

  let driverListed = false;
  if (driver) {
    const count = driver.get('totalAvaliacoes') ?? (driver.get('corridas') || 0);
    const average = typeof driver.get('avaliacao') === 'number' ? driver.get('avaliacao') : rating;
    driver.set({ avaliacao: round2((average * count + rating) / (count + 1)), totalAvaliacoes: count + 1 });
    await driver.save(null, MASTER);
    if (params.favorite === true) client.addUnique('favoriteDrivers', driver.id);
    if (params.blackList === true) client.addUnique('blackList', driver.id);
    driverListed = params.favorite === true || params.blackList === true;
  }

  const config = await new Parse.Query('ConfiguracoesApp').first(MASTER);
  const cashback = ((config && config.get('configuracoes_app_passageiro')) || {}).cashback || {};
  const earned = round2((rideTotal(ride) * (cashback.percent || 0)) / 100);
  if (cashback.active && rating > 4 && earned > 0 && earned >= (cashback.minimum || 0)) client.increment('cashback', earned);
  await client.save(null, MASTER);

  const result = { alreadyRated: false, driverListed, total: rideTotal(ride) };
  const method = ride.get('formaPagamento');
  if (method && method.id === PIX_METHOD) {
    const payment = await pixPaymentFor(ride);
    if (!payment.get('pago')) result.pixKey = payment.get('codigo');
  }
  return result;
});

// ---- The driver's and the bank's side (stand-ins): master key only ----

/**
 * A driver's progress on a ride taken with standInDriverAccept: { rideId, status, lat, lng }.
 * On arrival the arrival time is kept; at the end the ride gets its total. lat/lng move the
 * driver.
 */
Parse.Cloud.define(
  'standInDriverStatus',
  async ({ params }) => {
    const ride = await getRide(params.rideId);
    if (params.status) {
      ride.set('status', statusPointer(params.status));
      if (params.status === STATUS.DRIVER_ARRIVED) ride.set('horaChegada', new Date());
      if (params.status === STATUS.FINISHED) ride.set({ total: rideTotal(ride), finalizadaEm: new Date() });
      await ride.save(null, MASTER);
    }
    if (typeof params.lat === 'number' && typeof params.lng === 'number' && ride.get('taxista')) {
      const driver = await ride.get('taxista').fetch(MASTER);
      driver.set('localizacao', new Parse.GeoPoint(params.lat, params.lng));
      await driver.save(null, MASTER);
    }
    return { rideId: ride.id, status: statusOf(ride) };
  },
  { requireMaster: true }
);

/** The bank confirms a Pix payment: { pixKey } (the code). */
Parse.Cloud.define(
  'standInPixPaid',
  async ({ params }) => {
    const payment = await new Parse.Query('PagamentoPix').equalTo('codigo', params.pixKey).first(MASTER);
    if (!payment) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Pix payment not found');
    payment.set({ pago: true, pagoEm: new Date() });
    await payment.save(null, MASTER);
    const ride = payment.get('corrida');
    ride.set('pago', true);
    await ride.save(null, MASTER);
    return { paid: true };
  },
  { requireMaster: true }
);
