#!/usr/bin/env bash
# Makes, in folder $1, a CA (ca.pem), two user certificates whose CRL distribution point is
# http://127.0.0.1:$2/ca.crl (good.pem; revoked.pem, revoked as keyCompromise), that CRL (ca.crl, DER),
# and a second CA (other.pem) with its CRL that lists nothing (other.crl, PEM). Run by CPVWrapperTest (OpenSSL 3).
set -eu
cd "$1"
P=2.16.840.1.101.3.2.1.48.1
cat > x.cnf <<CNF
[ca]
default_ca=lca
[lca]
dir=.
database=./index.txt
new_certs_dir=.
serial=./serial
default_md=sha256
default_crl_days=3650
policy=any
unique_subject=no
copy_extensions=none
[any]
countryName=optional
organizationName=optional
commonName=supplied
[root]
basicConstraints=critical,CA:true
keyUsage=critical,keyCertSign,cRLSign
subjectKeyIdentifier=hash
certificatePolicies=2.5.29.32.0
[user]
basicConstraints=CA:false
keyUsage=critical,digitalSignature
authorityKeyIdentifier=keyid
certificatePolicies=$P
crlDistributionPoints=URI:http://127.0.0.1:$2/ca.crl
CNF
touch index.txt; echo 02 > serial
for k in ca other user; do openssl genrsa -out $k.key 2048 2>/dev/null; done
openssl req -new -x509 -key ca.key -subj "/C=KR/O=Lordara Test/CN=Wrapper CA" -days 3650 -sha256 -set_serial 1 \
  -config x.cnf -extensions root -out ca.pem
openssl req -new -x509 -key other.key -subj "/C=KR/O=Lordara Test/CN=Other CA" -days 3650 -sha256 -set_serial 1 \
  -config x.cnf -extensions root -out other.pem
for u in good revoked; do
  openssl req -new -key user.key -subj "/C=KR/O=Lordara Test/CN=$u" -out $u.csr
  openssl ca -batch -config x.cnf -cert ca.pem -keyfile ca.key -in $u.csr -days 3000 -extfile x.cnf -extensions user \
    -notext -out $u.pem 2>/dev/null
done
openssl ca -gencrl -config x.cnf -cert other.pem -keyfile other.key -out other.crl 2>/dev/null
openssl ca -config x.cnf -cert ca.pem -keyfile ca.key -revoke revoked.pem -crl_reason keyCompromise 2>/dev/null
openssl ca -gencrl -config x.cnf -cert ca.pem -keyfile ca.key -out ca.crl.pem 2>/dev/null
openssl crl -in ca.crl.pem -outform DER -out ca.crl
