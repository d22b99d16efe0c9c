// Stand-in local backend: Parse Server 9 for the Galnodor passenger app (development only).
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const host = process.env.HOST || '127.0.0.1';
const port = Number(process.env.PORT || 1337);
const mountPath = '/parse';

async function main() {
  const server = new ParseServer({
    databaseURI:
      process.env.DATABASE_URI || 'postgres://galnodor:galnodor@127.0.0.1:5432/galnodor',
    appId: process.env.APP_ID || 'galnodor',
    clientKey: process.env.CLIENT_KEY || 'galnodor-client',
    masterKey: process.env.MASTER_KEY || 'galnodor-master',
    serverURL: process.env.SERVER_URL || `http://127.0.0.1:${port}${mountPath}`,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    // The app creates its own classes and fields from the client SDK.
    allowClientClassCreation: true,
    enforcePrivateUsers: false,
    // Rows the app names by fixed objectId (ride statuses, payment methods, app source) are seeded
    // with those ids.
    allowCustomObjectId: true,
    // Files (chat voice messages) on the local disk under files/: the default adapter needs MongoDB.
    filesAdapter: new FSFilesAdapter(),
  });
  await server.start();

  const app = express();
  app.use(mountPath, server.app);
  // Stand-in help site: one plain page per help subject about a ride (opened by the ride details).
  app.get('/help/:page', (req, res) => {
    res.type('html').send('<h1>Ajuda</h1><p>' + encodeURIComponent(req.params.page) + '</p>');
  });
  app.listen(port, host, () => {
    console.log(`parse-server listening on http://${host}:${port}${mountPath}`);
  });
}

main().catch((err) => {
  console.error(err);
  process.exit(1);
});
