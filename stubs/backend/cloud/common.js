// Stand-in cloud code: what the parts of the app's cloud code share (it registers no function).

const MASTER = { useMasterKey: true };

// Ride status rows (class StatusCorrida); the same objectIds as com.galnodor.data.RideStatus.
const STATUS = {
  PENDING: 'rsPending1',
  NOT_ACCEPTED: 'rsNotAccep',
  EXPIRED: 'rsExpired1',
  ACCEPTED: 'rsAccepted',
  DRIVER_ON_WAY: 'rsOnTheWay',
  DRIVER_ARRIVED: 'rsArrived1',
  WAITING: 'rsWaiting1',
  STARTED: 'rsStarted1',
  FINISHED: 'rsFinished',
  CLOSED: 'rsClosed01',
  CHARGED: 'rsCharged1',
  CANCELED: 'rsCanceled',
  CANCELED_BY_DRIVER: 'rsCancDrv1',
};

// Error codes the app handles.
const ERROR_CANCELLED_BY_DRIVER = 267;
const ERROR_RACE_CLOSED = 271;
const ERROR_WITH_MESSAGE = 667; // the app shows the message as it comes

const ROAD_FACTOR = 1.3; // straight line to road distance
const AVERAGE_SPEED = 30 / 3.6; // m/s in town

const statusPointer = (id) => ({ __type: 'Pointer', className: 'StatusCorrida', objectId: id });
const round2 = (value) => Math.round(value * 100) / 100;

/** The Cliente row of the signed-in user. */
async function currentClient(user) {
  if (!user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'sign in first');
  const client = await new Parse.Query('Cliente').equalTo('user', user).first(MASTER);
  if (!client) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'client not found');
  return client;
}

module.exports = {
  MASTER,
  STATUS,
  ERROR_CANCELLED_BY_DRIVER,
  ERROR_RACE_CLOSED,
  ERROR_WITH_MESSAGE,
  ROAD_FACTOR,
  AVERAGE_SPEED,
  statusPointer,
  round2,
  currentClient,
};
