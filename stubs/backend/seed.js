// Stand-in seed data for the local Galnodor backend (idempotent: creates what is missing and sets the
// server settings).
const SERVER_URL = process.env.SERVER_URL || 'http://127.0.0.1:1337/parse';
const APP_ID = process.env.APP_ID || 'galnodor';
const MASTER_KEY = process.env.MASTER_KEY || 'galnodor-master';

// Package name the app sends as "pacote" (hard-coded in AppConfig.fetchIntegrations).
const APP_PACKAGE = 'com.mobapps.client.rotacar';
const TEST_USER = { username: '5511999990000', password: 'secret123' };

async function api(method, path, body, params) {
  const url = new URL(SERVER_URL + path);
  for (const [k, v] of Object.entries(params || {})) {
    url.searchParams.set(k, typeof v === 'string' ? v : JSON.stringify(v));
  }
  const res = await fetch(url, {
    method,
    headers: {
      'X-Parse-Application-Id': APP_ID,
      'X-Parse-Master-Key': MASTER_KEY,
      'Content-Type': 'application/json',
    },
    body: body ? JSON.stringify(body) : undefined,
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${path}: ${res.status} ${JSON.stringify(json)}`);
  return json;
}

async function findOne(className, where) {
  const path = className === '_User' ? '/users' : `/classes/${className}`;
  const { results } = await api('GET', path, null, { where, limit: 1 });
  return results[0];
}

async function ensure(className, where, data) {
  const found = await findOne(className, where);
  if (found) return found.objectId;
  const created = await api('POST', `/classes/${className}`, { ...where, ...data });
  return created.objectId;
}

const PUBLIC_READ = { '*': { read: true } };

// Top-level ConfiguracoesApp fields read by models/AppConfig.kt.
const APP_CONFIG = {
  places_autocomplete: false,
  disparo_segunda_corrida: false,
  bloquear_directions: false,
  polylineVisibility: true,
  realTime: { active: false, heartbeatInterval: 5, networkRecoveryInterval: 15000 },
  show_dialog_cancellation_reason: true,
  updateApp: { client: { version: 269 } },
  showDriveRouteForm: false,
  socialNetworks: {},
  showDistanceTimeToClient: true,
  removeDecimalsFormat: false,
  removeEmailOnRegister: false,
  telefone_contato: '',
  timeToAcceptProposal: 10000,
  duplicateRideOnCancel: false,
  retrospectiveClient: false,
  configuracoes_app_passageiro: {
    ENABLE_ALL_COUNTRIES: false,
    isEnabledAccelerateSearch: false,
    showDrivers: { active: true, total: 10 },
    bloquear_edicao_perfil: false,
    banner_randomico_passageiro: false,
    esconder_corrida_rapida: false,
    esconder_cancelar_passageiro: false,
    esconder_motoristas_proximos: false,
    esconder_numero_condutor: false,
    solicitar_cpf_passageiro: true,
    fotoObrigatoria: false,
    esconder_celular_passageiro: false,
    solicitarDataNascimento: false,
    solicitar_genero: false,
    referrerIsEnabled: false,
    motherNameIsRequired: false,
    blackListDriverEnable: false,
    favoriteListDriverEnable: false,
    showSpotlight: false,
    isShowDriverButton: false,
    preApproveRegistration: true,
    showQRCODEOfflineRide: false,
    pinConfirmationCode: true,
    hideAppRegistration: false,
    isOverwriteVehicleIcon: false,
    hiddenRequestRideForFriend: false,
    isOnlySchedule: false,
    showSchedule: true,
    hideShareTrip: false,
    notificationAfterSignUp: '',
    rateCancel: { active: false, value: 0, time: 0 },
    cashback: { active: true, minimum: 0, percent: 5, cashBackDescription: '5% de volta em cada corrida paga' },
    contactInfo: { phoneNumber: '', email: 'suporte@galnodor.test', isWhatsapp: false },
  },
};

// Returned by the getIntegrationsConfig cloud function (keys read by AppConfig.applyIntegrations).
const INTEGRATIONS = {
  numberMaskingApi: false,
  smsAPI: { active: false },
  payment: { status: 0, player: '' },
  integrations: { facebook: { facebookApiKey: '1000000000001', facebookClientToken: 'galnodor-facebook-client-token' } },
  store: { androidDriverApp: '' },
  countriesPresent: [
    { name: '+55 Brasil', isoCode: 'BR', phonePrefix: '+55', phoneMask: '(##) #####-####' },
  ],
};

async function main() {
  // The settings are set to the seeded values on every run, so a database seeded before has them too.
  const configId = await ensure('ConfiguracoesApp', {}, { ...APP_CONFIG, ACL: PUBLIC_READ });
  await api('PUT', `/classes/ConfiguracoesApp/${configId}`, APP_CONFIG);

  const integrationsId = await ensure(
    'IntegrationsConfig',
    { pacote: APP_PACKAGE },
    { ...INTEGRATIONS, ACL: {} } // master key only
  );
  await api('PUT', `/classes/IntegrationsConfig/${integrationsId}`, INTEGRATIONS);

  const cityId = await ensure('Cidade', { nome: 'São Paulo' }, { ACL: PUBLIC_READ });

  let user = await findOne('_User', { username: TEST_USER.username });
  if (!user) user = await api('POST', '/users', TEST_USER);
  const userPointer = { __type: 'Pointer', className: '_User', objectId: user.objectId };

  const clientId = await ensure(
    'Cliente',
    { user: userPointer },
    {
      nome: 'Passageiro Teste',
      telefone: '11999990000',
      email: 'passageiro@galnodor.test',
      cidade: { __type: 'Pointer', className: 'Cidade', objectId: cityId },
      gender: '2',
      aprovado: true,
      ativo: true, // Constants.KEY_ENABLED
      dataCadastro: '2024-01-15', // Constants.KEY_REGISTRATION
      verificacao_sms: true,
      lastRideId: '',
      ACL: { [user.objectId]: { read: true, write: true } },
    }
  );

  console.log(
    `seed ok: ConfiguracoesApp=${configId} IntegrationsConfig=${integrationsId} ` +
      `Cidade=${cityId} _User=${user.objectId} (${TEST_USER.username}) Cliente=${clientId}`
  );
}

// Seed data of the other parts of the app: each file in seed/ exports async (api, ensure, findOne).
async function seedParts() {
  const dir = require('path').join(__dirname, 'seed');
  if (!require('fs').existsSync(dir)) return;
  for (const file of require('fs').readdirSync(dir).filter((f) => f.endsWith('.js')).sort()) {
    await require(`./seed/${file}`)(api, ensure, findOne);
  }
}

main().then(seedParts).catch((err) => {
  console.error(err.message || err);
  process.exit(1);
});
