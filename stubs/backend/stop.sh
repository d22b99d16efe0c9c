#!/usr/bin/env bash
# Stand-in local backend: stops the Parse Server started by start.sh (PostgreSQL is left running).
cd "$(dirname "$0")"
if [ -f server.pid ]; then
  pid=$(cat server.pid)
  if kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    for _ in $(seq 1 10); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
    echo "parse-server stopped (pid $pid)"
  fi
  rm -f server.pid
else
  echo "parse-server not running (no server.pid)"
fi
