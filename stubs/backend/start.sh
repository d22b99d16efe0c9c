#!/usr/bin/env bash
# Stand-in local backend: starts PostgreSQL 15, the galnodor role/database, Parse Server and the seed.
set -euo pipefail
cd "$(dirname "$0")"

DB_ROLE=galnodor
DB_PASS=galnodor
DB_NAME=galnodor
HEALTH_URL=http://127.0.0.1:1337/parse/health

# PostgreSQL 15 cluster
if ! pg_lsclusters -h 2>/dev/null | awk '$1=="15" && $2=="main"' | grep -q .; then
  pg_createcluster 15 main >/dev/null
fi
if ! pg_lsclusters -h | awk '$1=="15" && $2=="main" {print $4}' | grep -q online; then
  pg_ctlcluster 15 main start
fi
for _ in $(seq 1 30); do
  pg_isready -q -h 127.0.0.1 -p 5432 && break
  sleep 1
done

# Role and database (values go in as psql variables, quoted by format %I / %L)
su postgres -c "psql -X -q -v ON_ERROR_STOP=1 -v role=$DB_ROLE -v pw=$DB_PASS -v db=$DB_NAME" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN CREATEDB PASSWORD %L', :'role', :'pw')
WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'role') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'db', :'role')
WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'db') \gexec
SQL

# RabbitMQ (the realtime channel of the ride screens, amqp://127.0.0.1:5672), on 127.0.0.1 only
export RABBITMQ_NODE_IP_ADDRESS=127.0.0.1 ERL_EPMD_ADDRESS=127.0.0.1 RABBITMQ_NODENAME=rabbit@localhost
export RABBITMQ_SERVER_ADDITIONAL_ERL_ARGS='-kernel inet_dist_use_interface {127,0,0,1}'
if ! rabbitmqctl -q status >/dev/null 2>&1; then
  rabbitmq-server -detached
  rabbitmqctl -q wait --timeout 60 /var/lib/rabbitmq/mnesia/rabbit@localhost.pid
fi

# Parse Server
if [ -f server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; then
  echo "parse-server already running (pid $(cat server.pid))"
else
  [ -d node_modules ] || npm install --no-audit --no-fund
  nohup node server.js >>server.log 2>&1 &
  echo $! >server.pid
  echo "parse-server started (pid $(cat server.pid)), log: $(pwd)/server.log"
fi

ok=
for _ in $(seq 1 60); do
  if curl -fsS "$HEALTH_URL" 2>/dev/null | grep -q '"ok"'; then ok=1; break; fi
  sleep 1
done
if [ -z "$ok" ]; then
  echo "parse-server did not become healthy; see server.log" >&2
  exit 1
fi

node seed.js
echo "backend ready at http://127.0.0.1:1337/parse"
