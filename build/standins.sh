#!/usr/bin/env bash
# Runs from the project root after aapt: compiles the local stand-in server (stubs/server) into
# target/server, makes its certificate with keytool (target/standin/server.p12, exported as
# server.crt, trusted through truststore.p12, password changeit) and writes target/standin/hosts,
# which maps every host name the app and the AWS SDKs call (and this machine's own name) to
# 127.0.0.1 for -Djdk.net.hosts.file.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
S=$T/standin
PASS=changeit
HOSTS=(
  api.questionnaire.example
  api.surveysync.example
  api.host.example
  api.imagestore.example
  cognito-idp.us-east-1.amazonaws.com
  survey-manager.s3.amazonaws.com
  s3.amazonaws.com
  s3.ap-south-1.amazonaws.com
  s3-ap-south-1.amazonaws.com
  survey-manager.s3.ap-south-1.amazonaws.com
  survey-manager.s3-ap-south-1.amazonaws.com
  s3-external-1.amazonaws.com
  maps.google.com
)
mkdir -p $T/server $S

javac --release 17 -nowarn -d $T/server stubs/server/*.java

san=$(printf 'dns:%s,' "${HOSTS[@]}"); san=${san%,}
# The certificate is made once; a changed host list makes it again.
if [ ! -f $S/server.p12 ] || [ "$(cat $S/san.txt 2>/dev/null)" != "$san" ]; then
  rm -f $S/server.p12 $S/server.crt $S/truststore.p12
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=Survey Manager stand-in server" -ext "SAN=$san" \
    -keystore $S/server.p12 -storetype PKCS12 -storepass $PASS -keypass $PASS
  echo "$san" > $S/san.txt
fi
if [ ! -f $S/server.crt ]; then
  keytool -exportcert -rfc -alias standin -keystore $S/server.p12 -storetype PKCS12 -storepass $PASS \
    -file $S/server.crt
fi
if [ ! -f $S/truststore.p12 ]; then
  keytool -importcert -noprompt -alias standin -file $S/server.crt \
    -keystore $S/truststore.p12 -storetype PKCS12 -storepass $PASS
fi

{
  echo "127.0.0.1 localhost $(hostname)"
  for h in "${HOSTS[@]}"; do echo "127.0.0.1 $h"; done
} > $S/hosts
