// Seed of the ride request: the ride statuses, payment methods and app source the app names by
// objectId, the services of the seeded city and a stand-in driver.
const PUBLIC_READ = { '*': { read: true } };

// Same objectIds as com.galnodor.data.RideStatus.
const STATUSES = {
  rsPending1: 'Aguardando motorista',
  rsNotAccep: 'Não aceita',
  rsExpired1: 'Expirada',
  rsAccepted: 'Aceita',
  rsOnTheWay: 'Motorista a caminho',
  rsArrived1: 'Motorista no local',
  rsWaiting1: 'Motorista aguardando',
  rsStarted1: 'Em andamento',
  rsFinished: 'Finalizada',
  rsClosed01: 'Encerrada',
  rsCharged1: 'Cobrada',
  rsCanceled: 'Cancelada pelo passageiro',
  rsCancDrv1: 'Cancelada pelo motorista',
  rsOffered1: 'Oferta enviada',
  rsCounterO: 'Contraoferta',
};

// The payment methods ConfirmActivity and the wallet name by objectId.
const PAYMENT_METHODS = {
  KKmNHsKvow: 'Dinheiro',
  VD5cfPDBvE: 'Cartão no aplicativo',
  qJ6dyVVMcC: 'Voucher',
  QPwr0Un2Qr: 'Cartão de débito',
  Au76Z7CsIT: 'Cartão de crédito',
  f42a780b3c: 'Pix',
};

module.exports = async (api, ensure, findOne) => {
  for (const [objectId, nome] of Object.entries(STATUSES)) {
    await ensure('StatusCorrida', { objectId }, { nome, ACL: PUBLIC_READ });
  }
  for (const [objectId, nome] of Object.entries(PAYMENT_METHODS)) {
    await ensure('FormaPagamento', { objectId }, { nome, ativo: true, ACL: PUBLIC_READ });
  }
  await ensure('AppSource', { objectId: 'S9U87bRpMO' }, { nome: 'Aplicativo do passageiro', ACL: PUBLIC_READ });

  const city = await findOne('Cidade', { nome: 'São Paulo' });
  const cidade = { __type: 'Pointer', className: 'Cidade', objectId: city.objectId };
  const car = await ensure(
    'Servicos',
    { nome: 'Carro', cidade },
    {
      description: 'Viagens de carro para até 4 pessoas',
      ativo: true,
      default: true,
      tipo: { tipo: 'CAR', veiculo: 'car' },
      tarifa: { base: 5, km: 2, minuto: 0.3, minimo: 8, parada: 3, taxaApp: 1 },
      ACL: PUBLIC_READ,
    }
  );
  const moto = await ensure(
    'Servicos',
    { nome: 'Moto', cidade },
    {
      description: 'Viagens rápidas de moto, um passageiro',
      ativo: true,
      default: false,
      tipo: { tipo: 'MOTO', veiculo: 'moto' },
      tarifa: { base: 3, km: 1.2, minuto: 0.2, minimo: 6, parada: 2, taxaApp: 0.5 },
      ACL: PUBLIC_READ,
    }
  );
  const offer = await ensure(
    'Servicos',
    { nome: 'Carro Oferta', cidade },
    {
      description: 'Você diz quanto quer pagar e os motoristas respondem',
      ativo: true,
      default: false,
      tipo: { tipo: 'CAR', veiculo: 'car' },
      tarifa: { base: 5, km: 2, minuto: 0.3, minimo: 8, parada: 3, taxaApp: 1 },
      proposalModeConfig: { active: true, passenger: { active: true, minimumPercent: 80, priceStep: 1 } },
      ACL: PUBLIC_READ,
    }
  );
  const delivery = await ensure(
    'Servicos',
    { nome: 'Entrega', cidade },
    {
      description: 'Entregas de pequenos volumes',
      ativo: true,
      default: false,
      tipo: { tipo: 'DELIVERY', veiculo: 'moto' },
      tarifa: { base: 4, km: 1.5, minuto: 0.2, minimo: 7, parada: 2, taxaApp: 0.5 },
      objectTransport: { maximumHeight: 40, maximumWeight: 10, maximumWidth: 40, maximumValue: 500, showMessage: true },
      ACL: PUBLIC_READ,
    }
  );

  const driver = await ensure(
    'Taxista',
    { telefone: '11988880000' },
    {
      nome: 'Motorista Teste',
      placa: 'ABC1D23',
      modelo: 'Sedan prata',
      vehicleType: 'car',
      online: true,
      avaliacao: 4.8,
      corridas: 120,
      ACL: PUBLIC_READ,
    }
  );

  console.log(`seed request: Servicos=${[car, moto, offer, delivery].join(',')} Taxista=${driver}`);
};
