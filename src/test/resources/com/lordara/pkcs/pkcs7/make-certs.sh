#!/bin/sh
# Makes the PKCS#7 test fixtures (run once, in this folder): two self-signed RSA certificates with their keys
# as unencrypted PKCS#8 DER: signer.pem/signer.p8 (signs, and is the recipient) and other.pem/other.p8.
set -e
for n in signer other; do
  openssl req -x509 -newkey rsa:2048 -nodes -keyout $n.key -subj "/C=KR/O=Lordara Test/CN=PKCS7 $n" \
    -days 36500 -sha256 -out $n.pem
  openssl pkcs8 -topk8 -nocrypt -in $n.key -outform DER -out $n.p8
done
rm -f signer.key other.key
