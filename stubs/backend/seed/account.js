// Seed of the account screens: cities for the sign-up search, a second country, a second passenger
// who signs in by CPF, and the server settings that turn on the sign-up steps (SMS code, photo, gender, birth
// date, referral code).
const PUBLIC_READ = { '*': { read: true } };
const CITIES = ['Campinas', 'Rio de Janeiro', 'Belo Horizonte', 'Curitiba', 'Porto Alegre', 'Salvador'];
// A second country served, for the country picker of the sign-in screen.
const PORTUGAL = { name: '+351 Portugal', isoCode: 'PT', phonePrefix: '+351', phoneMask: '### ### ###' };
const SECOND_USER = { username: '5521988887777', password: 'outra123', email: 'segunda@galnodor.test' };

module.exports = async (api, ensure, findOne) => {
  for (const nome of CITIES) await ensure('Cidade', { nome }, { ACL: PUBLIC_READ });

  let user = await findOne('_User', { username: SECOND_USER.username });
  if (!user) user = await api('POST', '/users', SECOND_USER);
  const city = await findOne('Cidade', { nome: 'Rio de Janeiro' });
  const clientId = await ensure(
    'Cliente',
    { user: { __type: 'Pointer', className: '_User', objectId: user.objectId } },
    {
      nome: 'Segunda Passageira',
      telefone: '21988887777',
      email: SECOND_USER.email,
      cpf: '52998224725',
      cidade: { __type: 'Pointer', className: 'Cidade', objectId: city.objectId },
      gender: '1',
      aprovado: true,
      verificacao_sms: true,
      localeInfo: { phoneCode: '+55', isoCode: 'BR', foreign: false },
      ACL: { [user.objectId]: { read: true, write: true } },
    }
  );

  const integrations = await findOne('IntegrationsConfig', {});
  if (integrations && !(integrations.smsAPI && integrations.smsAPI.active)) {
    await api('PUT', `/classes/IntegrationsConfig/${integrations.objectId}`, { smsAPI: { active: true } });
  }
  const countries = (integrations && integrations.countriesPresent) || [];
  if (integrations && !countries.some((country) => country.isoCode === PORTUGAL.isoCode)) {
    await api('PUT', `/classes/IntegrationsConfig/${integrations.objectId}`, {
      countriesPresent: [...countries, PORTUGAL],
    });
  }
  const config = await findOne('ConfiguracoesApp', {});
  const signUpSteps = {
    fotoObrigatoria: true,
    solicitar_genero: true,
    solicitarDataNascimento: true,
    referrerIsEnabled: true,
  };
  const passenger = config.configuracoes_app_passageiro || {};
  if (Object.entries(signUpSteps).some(([key, value]) => passenger[key] !== value)) {
    await api('PUT', `/classes/ConfiguracoesApp/${config.objectId}`, {
      configuracoes_app_passageiro: { ...passenger, ...signUpSteps },
    });
  }
  console.log(`seed account: ${CITIES.length} cities, _User=${user.objectId} (${SECOND_USER.username}) Cliente=${clientId}`);
};
