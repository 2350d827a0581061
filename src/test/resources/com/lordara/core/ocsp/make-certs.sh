#!/bin/sh
# Makes the OCSP test fixtures (run once, in this folder): a CA that also signs the OCSP responses
# (ca.pem, its key ca.p8 as unencrypted PKCS#8 DER) and three end-entity certificates, serials 1001-1003.
set -e
openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -subj "/C=KR/O=Lordara Test/CN=OCSP Test CA" \
  -days 36500 -sha256 -addext basicConstraints=critical,CA:true -addext keyUsage=keyCertSign,cRLSign,digitalSignature \
  -out ca.pem
openssl pkcs8 -topk8 -nocrypt -in ca.key -outform DER -out ca.p8
for s in 1001 1002 1003; do
  openssl req -new -newkey rsa:2048 -nodes -keyout ee.key -subj "/C=KR/O=Lordara Test/CN=User $s" -out ee.csr
  openssl x509 -req -in ee.csr -CA ca.pem -CAkey ca.key -set_serial 0x$s -days 36500 -sha256 -out ee$s.pem
done
rm -f ca.key ee.key ee.csr
