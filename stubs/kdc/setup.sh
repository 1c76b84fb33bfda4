#!/usr/bin/env bash
# Stand-in for the Active Directory KDC of a CRM deployment with Kerberos: a throwaway MIT Kerberos realm (Debian's
# krb5-kdc) on a loopback port, for the Kerberos test (SignInTest) and a try by hand. Installs krb5-kdc (krb5kdc,
# kdb5_util) and krb5-admin-server (kadmin.local) when missing; makes the realm CRM.TEST in a folder (argument 1,
# default ${TMPDIR:-/tmp}/dynamicscrm-kdc) with the principals admin (password Krb-Passw0rd) and HTTP/localhost (key in
# http.keytab, the CRM stand-in's); writes krb5.conf and kdc.properties (read by the test) there and starts krb5kdc on
# 127.0.0.1:${KDC_PORT:-60088} (udp, tcp). Run again, it stops the KDC it started and makes the realm anew.
set -euo pipefail
DIR="${1:-${TMPDIR:-/tmp}/dynamicscrm-kdc}"
PORT="${KDC_PORT:-60088}"
REALM=CRM.TEST
if ! command -v krb5kdc >/dev/null || ! command -v kadmin.local >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq krb5-kdc krb5-admin-server >/dev/null
fi
if [ -f "$DIR/krb5kdc.pid" ]; then kill "$(cat "$DIR/krb5kdc.pid")" 2>/dev/null || true; sleep 1; fi
rm -rf "$DIR"
mkdir -p "$DIR"
cat > "$DIR/krb5.conf" <<EOF
[libdefaults]
  default_realm = $REALM
  dns_lookup_kdc = false
  dns_lookup_realm = false
  rdns = false
[realms]
  $REALM = {
    kdc = 127.0.0.1:$PORT
  }
EOF
cat > "$DIR/kdc.conf" <<EOF
[kdcdefaults]
  kdc_ports = $PORT
  kdc_tcp_ports = $PORT
[realms]
  $REALM = {
    database_name = $DIR/principal
    key_stash_file = $DIR/stash
    acl_file = $DIR/kadm5.acl
  }
[logging]
  kdc = FILE:$DIR/kdc.log
EOF
export KRB5_CONFIG="$DIR/krb5.conf" KRB5_KDC_PROFILE="$DIR/kdc.conf"
kdb5_util create -s -r "$REALM" -P "$(head -c 24 /dev/urandom | base64)" >/dev/null
kadmin.local -r "$REALM" -q "addprinc -pw Krb-Passw0rd admin" >/dev/null
kadmin.local -r "$REALM" -q "addprinc -randkey HTTP/localhost" >/dev/null
kadmin.local -r "$REALM" -q "ktadd -k $DIR/http.keytab HTTP/localhost" >/dev/null
krb5kdc -r "$REALM" -P "$DIR/krb5kdc.pid"
cat > "$DIR/kdc.properties" <<EOF
realm=$REALM
kdc=127.0.0.1:$PORT
user=admin@$REALM
password=Krb-Passw0rd
principal=HTTP/localhost@$REALM
keytab=$DIR/http.keytab
EOF
echo "KDC of $REALM on 127.0.0.1:$PORT; files in $DIR"
