#!/usr/bin/env bash
# Stand-in for the product installer's database step: installs PostgreSQL 15 (Debian) when missing,
# starts it and creates what the server expects (see stubs/conf/database_params.conf).
# Safe to run again.
set -euo pipefail
if ! command -v pg_ctlcluster >/dev/null 2>&1 || [ ! -d /usr/lib/postgresql/15 ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
[ -d /etc/postgresql/15/main ] || pg_createcluster 15 main >/dev/null
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
for i in $(seq 1 30); do pg_isready -q -h localhost && break; sleep 1; done
conf="$(dirname "$0")/conf/database_params.conf"
prop() { grep "^$1=" "$conf" | cut -d= -f2-; }
psql_su() { su postgres -c "psql -v ON_ERROR_STOP=1 -qAt $*"; }
psql_su "-c \"ALTER ROLE postgres PASSWORD '$(prop superuser_pass)'\""
for r in "$(prop username):$(prop password)" "$(prop r_username):$(prop r_password)"; do
  name=${r%%:*}; pass=${r#*:}
  if [ "$(psql_su "-c \"SELECT 1 FROM pg_roles WHERE rolname='$name'\"")" != 1 ]; then
    psql_su "-c \"CREATE ROLE $name LOGIN PASSWORD '$pass'\""
  fi
done
if [ "$(psql_su "-c \"SELECT 1 FROM pg_database WHERE datname='rmmcentral'\"")" != 1 ]; then
  psql_su "-c \"CREATE DATABASE rmmcentral OWNER $(prop username)\""
fi
