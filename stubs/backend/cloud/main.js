// Stand-in cloud code for the Galnodor passenger app, written from its callers in the app: the app's
// settings here, each other part of the app in a file of its own.

// Keys AppConfig.applyIntegrations reads from the getIntegrationsConfig result.
const INTEGRATION_KEYS = [
  'numberMaskingApi', // Boolean
  'smsAPI', // { active: Boolean }
  'payment', // { status: 1 | 0, player: String }
  'integrations', // { facebook: { facebookApiKey, facebookClientToken } }
  'store', // { androidDriverApp: String }
  'countriesPresent', // [ country objects, parsed by CountryListParser ]
];

/**
 * Called by AppConfig.fetchIntegrations with { pacote, hashkey }.
 * Looks up the IntegrationsConfig row stored for the package name. Returns only the keys the app reads.
 */
Parse.Cloud.define('getIntegrationsConfig', async (request) => {
  const { pacote } = request.params;
  if (typeof pacote !== 'string' || pacote.trim() === '') {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'pacote is required');
  }

  const query = new Parse.Query('IntegrationsConfig');
  query.equalTo('pacote', pacote.trim());
  const row = await query.first({ useMasterKey: true });
  if (!row) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no integrations config for ${pacote}`);
  }

  const result = {};
  for (const key of INTEGRATION_KEYS) {
    if (row.has(key)) result[key] = row.get(key);
  }
  return result;
});

// The cloud functions of each other part of the app stand in files of their own beside this one.
for (const file of require('fs').readdirSync(__dirname)) {
  if (file !== 'main.js' && file.endsWith('.js')) require(`./${file}`);
}
