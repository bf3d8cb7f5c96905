#!/usr/bin/env bash
# Stand-in de la plateforme : cree, avec keytool, les cles de test du serveur local et du client
# (rien n'est commite), puis un jeton softhsm2 qui joue la carte a puce du client.
#   cles/serveur.p12           cle et certificat du serveur (CN=localhost)
#   cles/client.p12            cle et certificat du client
#   cles/confiance-client.p12  certificat du serveur, trustStore du client
#   cles/confiance-serveur.p12 certificat du client, trustStore du serveur
#   cles/softhsm2.conf         configuration softhsm2 (variable SOFTHSM2_CONF), jeton "comedeclink", PIN 123456
# Mot de passe des keystores : changeit.
set -euo pipefail
dir="$(cd "$(dirname "$0")" && pwd)/cles"
pass=changeit
pin=123456
lib=/usr/lib/softhsm/libsofthsm2.so
rm -rf "$dir"
mkdir -p "$dir/jetons"
cd "$dir"
for nom in serveur client; do
	dname="CN=client-comedeclink"; ext=()
	[ "$nom" = serveur ] && { dname="CN=localhost"; ext=(-ext "SAN=dns:localhost,ip:127.0.0.1"); }
	keytool -genkeypair -alias "$nom" -keyalg RSA -keysize 2048 -validity 365 -dname "$dname" "${ext[@]}" \
		-keystore "$nom.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" 2>/dev/null
	keytool -exportcert -alias "$nom" -keystore "$nom.p12" -storepass "$pass" -file "$nom.crt" 2>/dev/null
done
keytool -importcert -noprompt -alias serveur -file serveur.crt -keystore confiance-client.p12 -storetype PKCS12 -storepass "$pass" 2>/dev/null
keytool -importcert -noprompt -alias client -file client.crt -keystore confiance-serveur.p12 -storetype PKCS12 -storepass "$pass" 2>/dev/null
printf 'directories.tokendir = %s/jetons\nobjectstore.backend = file\nlog.level = ERROR\n' "$dir" > softhsm2.conf
export SOFTHSM2_CONF="$dir/softhsm2.conf"
softhsm2-util --init-token --free --label comedeclink --pin "$pin" --so-pin 12345678 >/dev/null
printf 'name = SoftHSM\nlibrary = %s\n' "$lib" > pkcs11.cfg
keytool -importkeystore -srckeystore client.p12 -srcstoretype PKCS12 -srcstorepass "$pass" -srcalias client \
	-destkeystore NONE -deststoretype PKCS11 -providerClass sun.security.pkcs11.SunPKCS11 -providerArg pkcs11.cfg \
	-deststorepass "$pin" -destalias client 2>/dev/null
echo "Cles et jeton softhsm2 crees dans $dir"
