#!/usr/bin/env bash
# The README's example in one command: builds, makes a small PKI with openssl (root CA and its CRL, a signer,
# a TSA with the critical timeStamping usage), starts the TSA stand-in on loopback, then signs and verifies
# a PDF.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests -pl 003_lorlalin -am
mvn -B -q -pl stubs dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
w=target/example
rm -rf $w && mkdir -p $w/ta $w/crl && touch $w/index.txt
printf '[ca]\ndefault_ca=c\n[c]\ndatabase=%s/index.txt\ndefault_md=sha256\ndefault_crl_days=30\n' $w > $w/ca.cnf
s="-subj /CN=Example"
openssl req -x509 -newkey rsa:2048 -nodes -keyout $w/root.key -out $w/root.pem $s-Root -days 30 \
	-addext basicConstraints=critical,CA:true -addext keyUsage=critical,keyCertSign,cRLSign
for n in signer tsa; do
	ext="keyUsage=critical,digitalSignature"; [ $n = tsa ] && ext="$ext\nextendedKeyUsage=critical,timeStamping"
	openssl req -newkey rsa:2048 -nodes -keyout $w/$n.key $s-$n | openssl x509 -req -CA $w/root.pem \
		-CAkey $w/root.key -days 30 -extfile <(printf "$ext\n") -out $w/$n.pem
	openssl pkcs12 -export -legacy -inkey $w/$n.key -in $w/$n.pem -name $n -passout pass:changeit -out $w/$n.p12
done
openssl x509 -in $w/root.pem -outform DER -out $w/ta/root.cer
openssl ca -gencrl -config $w/ca.cnf -keyfile $w/root.key -cert $w/root.pem | openssl crl -outform DER -out $w/crl/root.crl
cp=003_lorlalin/target/lorlalin-4.01.101028.jar:001_timestamp/target/timestamp-4.01.101028.jar
cp=$cp:stubs/target/security-stubs-4.01.101028.jar:$(cat stubs/target/classpath.txt)
java -cp $cp jp.co.lorlalin.stubs.tsa.TsaServer $w/tsa.p12 changeit 8318 &
trap 'kill $!' EXIT
sleep 2
java --add-opens java.logging/java.util.logging=ALL-UNNAMED -cp $cp example/SignPdf.java \
	$w/signer.p12 changeit $w/ta $w/crl http://127.0.0.1:8318/tsa example/sample.pdf $w/signed.pdf
