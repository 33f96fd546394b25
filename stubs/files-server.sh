#!/bin/sh
# Stand-in for the files.example server, which can't be had here: serves the folder files.example
# beside this script over HTTPS on port 443 with Debian's openssl. It first makes a throwaway
# certificate for files.example and the JVM's trust store (tls/trust.p12, password changeit).
set -e
cd "$(dirname "$0")"
if [ ! -f tls/trust.p12 ]; then
    mkdir -p tls
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=files.example \
        -addext subjectAltName=DNS:files.example -keyout tls/key.pem -out tls/cert.pem 2>/dev/null
    keytool -importcert -noprompt -storetype PKCS12 -keystore tls/trust.p12 -storepass changeit \
        -alias files.example -file tls/cert.pem
fi
cd files.example
exec openssl s_server -quiet -accept 443 -WWW -cert ../tls/cert.pem -key ../tls/key.pem
