// Stand-in cloud code of the ride request (ConfirmActivity): fare estimate, booking for later,
// payment of a pending amount, the checks the server makes when a ride is saved, and the
// driver's side of a ride (accept, counter-offer), a stand-in too.

const {
  MASTER, STATUS, ERROR_CANCELLED_BY_DRIVER, ERROR_RACE_CLOSED, ERROR_WITH_MESSAGE, ROAD_FACTOR, AVERAGE_SPEED,
  statusPointer, round2,
} = require('./common');
const { billing } = require('./screens');

const ACTIVE = [STATUS.PENDING, STATUS.ACCEPTED, STATUS.DRIVER_ON_WAY, STATUS.DRIVER_ARRIVED, STATUS.WAITING, STATUS.STARTED];
const ENDED = [STATUS.FINISHED, STATUS.CLOSED, STATUS.CHARGED, STATUS.CANCELED, STATUS.EXPIRED, STATUS.NOT_ACCEPTED];

// Error codes the app handles.
const ERROR_ACTIVE_RIDE = 269;
const ERROR_OBJECT_OUTDATED = 270;
const ERROR_INVALID_VOUCHER = 255;
const ERROR_PENDING_PAYMENT = 666;
const ERROR_TAX_ID_REQUIRED = 303; // the app asks for the CPF and requests again

const NIGHT_FLAG = { tipo: 2, from: 22, surge: 1.2 };
const DAY_FLAG = { tipo: 1, from: 6, surge: 1 };
const UTC_OFFSET_HOURS = -3; // the seeded city's local time
const MIN_BOOKING_AHEAD_MS = 55 * 60 * 1000; // the app asks for one hour

function haversine([lat1, lng1], [lat2, lng2]) {
  const rad = Math.PI / 180;
  const a =
    Math.sin(((lat2 - lat1) * rad) / 2) ** 2 +
    Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin(((lng2 - lng1) * rad) / 2) ** 2;
  return 2 * 6371000 * Math.asin(Math.sqrt(a));
}

// Google's encoded polyline format, which the app decodes with PolyUtil.decode.
function encodePolyline(points) {
  let last = [0, 0];
  let out = '';
  for (const point of points) {
    point.forEach((value, i) => {
      const e5 = Math.round(value * 1e5);
      let delta = e5 - last[i];
      last[i] = e5;
      delta = delta < 0 ? ~(delta << 1) : delta << 1;
      while (delta >= 0x20) {
        out += String.fromCharCode((0x20 | (delta & 0x1f)) + 63);
        delta >>= 5;
      }
      out += String.fromCharCode(delta + 63);
    });
  }
  return out;
}

// Tariff flag in force at a moment: the night flag from 22h to 6h local time.
function flagsAt(ms) {
  const hour = new Date(ms + UTC_OFFSET_HOURS * 3600 * 1000).getUTCHours();
  const night = hour >= NIGHT_FLAG.from || hour < DAY_FLAG.from;
  const current = night ? NIGHT_FLAG : DAY_FLAG;
  const next = night ? DAY_FLAG : NIGHT_FLAG;
  return {
    surge: current.surge,
    flags: { current: { tipo: current.tipo, horario: current.from }, next: { tipo: next.tipo, horario: next.from } },
  };
}

async function getClient(id) {
  if (!id) return null;
  return new Parse.Query('Cliente').get(id, MASTER).catch(() => null);
}

// A voucher (class Cupom) that can still be used: active and not expired. Its discount is an
// amount ("valor") or a percentage of the price ("percentual").
async function getVoucher(id) {
  const voucher = await new Parse.Query('Cupom').get(id, MASTER).catch(() => null);
  const expires = voucher && voucher.get('dataExpiracao');
  if (!voucher || voucher.get('ativo') === false || (expires && expires < new Date())) {
    throw new Parse.Error(ERROR_INVALID_VOUCHER, 'invalid voucher');
  }
  return voucher;
}

function voucherDiscount(voucher, price) {
  if (!voucher) return 0;
  if (voucher.get('percentual')) return round2((price * voucher.get('percentual')) / 100);
  return Math.min(voucher.get('valor') || 0, price);
}

/**
 * Prices of every active service of the client's city for origin (lat1, lng1), the optional
 * destination (lat2, lng2) and stops. Without a destination the services are returned as
 * "manual" (price agreed with the driver). time (s) and distance (m) from the app are used when
 * both are given; otherwise they are worked out from the straight-line route.
 */
Parse.Cloud.define('fareEstimateNew', async ({ params }) => {
  const { lat1, lng1, lat2, lng2, momentOfRequest, cupomId, clienteId } = params;
  if (typeof lat1 !== 'number' || typeof lng1 !== 'number') {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'origin (lat1, lng1) is required');
  }
  const client = await getClient(clienteId);
  const city = client && client.get('cidade');
  const stops = (params.waypoints || []).filter((w) => typeof w.latitude === 'number');
  const hasDestination = typeof lat2 === 'number' && typeof lng2 === 'number';
  const points = [[lat1, lng1], ...stops.map((w) => [w.latitude, w.longitude])];
  if (hasDestination) points.push([lat2, lng2]);

  let { distance, time } = params;
  if (!(distance >= 0 && time >= 0)) {
    distance = 0;
    for (let i = 1; i < points.length; i++) distance += haversine(points[i - 1], points[i]) * ROAD_FACTOR;
    distance = Math.round(distance);
    time = Math.round(distance / AVERAGE_SPEED);
  }

  const voucher = cupomId ? await getVoucher(cupomId) : null;
  const { surge, flags } = flagsAt(momentOfRequest || Date.now());

  const query = new Parse.Query('Servicos').equalTo('ativo', true);
  if (city) query.equalTo('cidade', city);
  const services = (await query.find(MASTER)).map((service) => {
    const tariff = service.get('tarifa') || {};
    const entry = { service, flags, stops: stops.length, fee: String(surge), returnToOriginTax: 0, appFee: tariff.taxaApp || 0 };
    if (!hasDestination) return { ...entry, manual: true };
    const route = (tariff.base || 0) + (tariff.km || 0) * (distance / 1000) + (tariff.minuto || 0) * (time / 60);
    const price = round2(Math.max(route, tariff.minimo || 0) * surge);
    const farePerStop = tariff.parada || 0;
    const discount = voucherDiscount(voucher, price);
    const finalPrice = round2(Math.max(price + stops.length * farePerStop + entry.appFee - discount, 0));
    return { ...entry, price: price.toFixed(2), finalPrice, tax: 0, farePerStop, desconto: discount };
  });

  const result = {
    services,
    distance,
    time,
    hasToll: false,
    pending: (client && client.get('pendencia')) || 0,
  };
  if (city) result.city = city.id;
  if (points.length > 1) result.polyline = encodePolyline(points);

  const promotionQuery = new Parse.Query('Promocao').equalTo('ativo', true);
  if (city) promotionQuery.equalTo('cidade', city);
  const promotion = await promotionQuery.first(MASTER);
  if (promotion) {
    result.promotion = { id: promotion.id, isLimitedPerDestinations: String(!!promotion.get('limitadaPorDestino')) };
  }
  return result;
});

/**
 * Books a ride for later (class CorridaAgendada) and returns it as bookedRace. The pickup must be
 * about an hour ahead at least.
 */
Parse.Cloud.define('bookRace', async ({ params, user }) => {
  const client = await getClient(params.clientId);
  if (!client || (user && client.get('user') && client.get('user').id !== user.id)) {
    throw new Parse.Error(ERROR_WITH_MESSAGE, 'Cliente não encontrado.');
  }
  if (!(params.whenToCallRaceMs >= Date.now() + MIN_BOOKING_AHEAD_MS)) {
    throw new Parse.Error(ERROR_WITH_MESSAGE, 'Agende com pelo menos 1 hora de antecedência.');
  }
  const service = await new Parse.Query('Servicos').get(params.serviceId, MASTER).catch(() => null);
  if (!service) throw new Parse.Error(ERROR_WITH_MESSAGE, 'Serviço não encontrado.');

  const booked = new Parse.Object('CorridaAgendada');
  booked.set({
    cliente: client,
    servico: service,
    formaPagamento: { __type: 'Pointer', className: 'FormaPagamento', objectId: params.paymentMethodId },
    originText: params.originText,
    originCoordinates: params.originCoordinates,
    destinyText: params.destinyText || '',
    destinyCoordinates: params.destinyCoordinates || [],
    estimatedPrice: params.estimatedPrice,
    estimatedDistance: params.estimatedDistance,
    whenToCallRaceMs: params.whenToCallRaceMs,
    options: params.options || {},
    status: 'scheduled',
  });
  if (params.cityId) booked.set('cidade', { __type: 'Pointer', className: 'Cidade', objectId: params.cityId });
  const acl = new Parse.ACL();
  if (client.get('user')) {
    acl.setReadAccess(client.get('user').id, true);
    acl.setWriteAccess(client.get('user').id, true);
  }
  booked.setACL(acl);
  await booked.save(null, MASTER);
  return { bookedRace: booked };
});

/** Charges the client's pending amount to one of the client's saved cards; a refused charge leaves it pending. */
Parse.Cloud.define('capturePaymentPendent', async ({ params, user }) => {
  const client = await getClient(params.clientId);
  if (!client || (user && client.get('user') && client.get('user').id !== user.id)) {
    throw new Parse.Error(ERROR_WITH_MESSAGE, 'Cliente não encontrado.');
  }
  const amount = client.get('pendencia') || 0;
  if (!(amount > 0)) throw new Parse.Error(ERROR_WITH_MESSAGE, 'Não há valor pendente.');
  const cards = client.get('cards') || [];
  const card = params.cardId && cards.find((saved) => saved.id === params.cardId);
  if (!card) throw new Parse.Error(ERROR_WITH_MESSAGE, 'Cartão não encontrado.');
  const charge = billing.charge(card, amount);
  if (!charge.paid) throw new Parse.Error(ERROR_WITH_MESSAGE, `Pagamento recusado: ${charge.reason}.`);
  const payment = new Parse.Object('Pagamento');
  await payment.save({ cliente: client, cartao: params.cardId, valor: amount, tipo: 'pendencia' }, MASTER);
  client.set('pendencia', 0);
  await client.save(null, MASTER);
  return { paid: amount, paymentId: payment.id };
});

/**
 * What the server checks when the app saves a ride. A new ride: the client must exist, have no
 * pending amount (666, with the amount as message) and no active ride (269); a voucher must be
 * usable (255). A passenger's change of status may only cancel or expire the ride: not once the
 * driver canceled it (267), once a driver took it (270) or once it ended (271).
 */
Parse.Cloud.beforeSave('Corrida', async (request) => {
  if (request.master) return;
  const ride = request.object;
  const original = request.original;

  if (!original) {
    const client = ride.get('cliente') && (await getClient(ride.get('cliente').id));
    if (!client) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'client not found');
    const config = await new Parse.Query('ConfiguracoesApp').first(MASTER);
    const settings = (config && config.get('configuracoes_app_passageiro')) || {};
    if (settings.solicitar_cpf_passageiro && !client.get('cpf')) throw new Parse.Error(ERROR_TAX_ID_REQUIRED, 'client has no cpf');
    if ((client.get('pendencia') || 0) > 0) {
      throw new Parse.Error(ERROR_PENDING_PAYMENT, String(client.get('pendencia')));
    }
    const active = await new Parse.Query('Corrida')
      .equalTo('cliente', client)
      .containedIn('status', ACTIVE.map(statusPointer))
      .first(MASTER);
    if (active) throw new Parse.Error(ERROR_ACTIVE_RIDE, 'client already has an active ride');
    if (ride.get('cupom')) await getVoucher(ride.get('cupom').id);
    ride.set('status', statusPointer(STATUS.PENDING));
    return;
  }

  if (!ride.dirty('status')) return;
  const next = ride.get('status') && ride.get('status').id;
  const current = original.get('status') && original.get('status').id;
  if (next !== STATUS.CANCELED && next !== STATUS.EXPIRED) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'status change not allowed');
  }
  if (current === STATUS.CANCELED_BY_DRIVER) throw new Parse.Error(ERROR_CANCELLED_BY_DRIVER, 'ride canceled by the driver');
  if (ENDED.includes(current)) throw new Parse.Error(ERROR_RACE_CLOSED, 'ride already closed');
  if (original.get('taxista')) throw new Parse.Error(ERROR_OBJECT_OUTDATED, 'ride already taken by a driver');
  if (next === STATUS.CANCELED) ride.set('canceladaEm', new Date());
});

// ---- The driver's side (stand-in): master key only ----

async function pendingRide(rideId) {
  const ride = await new Parse.Query('Corrida').get(rideId, MASTER).catch(() => null);
  if (!ride) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'ride not found');
  if (ride.get('status').id !== STATUS.PENDING) throw new Parse.Error(ERROR_RACE_CLOSED, 'ride is not waiting for a driver');
  return ride;
}

async function standInDriver() {
  const driver = await new Parse.Query('Taxista').equalTo('telefone', '11988880000').first(MASTER);
  if (!driver) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'stand-in driver not seeded');
  return driver;
}

/** A driver takes a waiting ride: the ride gets the driver, the car plate and ACCEPTED. */
Parse.Cloud.define(
  'standInDriverAccept',
  async ({ params }) => {
    const ride = await pendingRide(params.rideId);
    const driver = await standInDriver();
    ride.set({ taxista: driver, placa: driver.get('placa'), status: statusPointer(STATUS.ACCEPTED) });
    if (params.price) ride.set('valorEstimado', String(params.price));
    await ride.save(null, MASTER);
    return { rideId: ride.id, driverId: driver.id };
  },
  { requireMaster: true }
);

/**
 * A driver's counter-offer on a waiting ride, as the JSON of an IN_DRIVE realtime message ("data"
 * of {type: "IN_DRIVE", data}) for the passenger's ride; the caller publishes it.
 */
Parse.Cloud.define(
  'standInDriverProposal',
  async ({ params }) => {
    const ride = await pendingRide(params.rideId);
    const driver = await standInDriver();
    return {
      proposalId: `${ride.id}-${driver.id}-${Date.now()}`,
      rideId: ride.id,
      userId: ride.get('cliente').id,
      role: 'DRIVER',
      action: params.action || 'ACTION_NEW_PROPOSAL',
      price: params.price,
      duration: ride.get('estimatedArrivalTime') || 0,
      distance: ride.get('distancia') || 0,
      driver: {
        name: driver.get('nome'),
        profileImageUrl: null,
        carModel: driver.get('modelo'),
        carPlate: driver.get('placa'),
        rating: driver.get('avaliacao'),
        roundsCount: driver.get('corridas') || 0,
      },
    };
  },
  { requireMaster: true }
);

// Shared with the ride screens' cloud code (cloud/ride.js).
module.exports = { haversine, encodePolyline };
