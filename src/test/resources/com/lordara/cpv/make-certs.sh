#!/usr/bin/env bash
# Makes the path-validation test certificates (OpenSSL 3), once; run it in this folder. Keys are thrown away.
set -eu
T=$(mktemp -d); trap 'rm -rf "$T"' EXIT
P1=2.16.840.1.101.3.2.1.48.1; P2=2.16.840.1.101.3.2.1.48.2; O="/C=KR/O=Lordara Test"
cat > "$T/x.cnf" <<CNF
[root]
basicConstraints=critical,CA:true
keyUsage=critical,keyCertSign,cRLSign
subjectKeyIdentifier=hash
certificatePolicies=2.5.29.32.0
[ca]
basicConstraints=critical,CA:true
keyUsage=critical,keyCertSign,cRLSign
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
certificatePolicies=$P1
[ca0]
basicConstraints=critical,CA:true,pathlen:0
keyUsage=critical,keyCertSign,cRLSign
certificatePolicies=$P1
[kuv]
basicConstraints=critical,CA:true
keyUsage=critical,digitalSignature
certificatePolicies=$P1
[nc]
basicConstraints=critical,CA:true
keyUsage=critical,keyCertSign,cRLSign
certificatePolicies=$P1
nameConstraints=critical,permitted;dirName:nc_dn
[nc_dn]
C=KR
O=Lordara Test
OU=Permitted
[map]
basicConstraints=critical,CA:true
keyUsage=critical,keyCertSign,cRLSign
certificatePolicies=$P1
policyMappings=$P1:$P2
[user]
basicConstraints=CA:false
keyUsage=critical,digitalSignature
authorityKeyIdentifier=keyid
certificatePolicies=$P1
[user2]
basicConstraints=CA:false
keyUsage=critical,digitalSignature
certificatePolicies=$P2
[expired]
dir=$T
database=$T/index.txt
new_certs_dir=$T
serial=$T/serial
default_md=sha256
policy=any
unique_subject=no
[any]
countryName=optional
organizationName=optional
commonName=supplied
CNF
touch "$T/index.txt"; echo 99 > "$T/serial"
for k in root ca ca2 user; do openssl genrsa -out "$T/$k.key" 2048 2>/dev/null; done
n=1
# cert NAME SUBJECT KEY ISSUER-CERT ISSUER-KEY SECTION
cert() {
  openssl req -new -key "$T/$3.key" -subj "$2" -out "$T/${1##*/}.csr"
  openssl x509 -req -in "$T/${1##*/}.csr" -CA "$4" -CAkey "$T/$5.key" -set_serial $((n++)) -days 36500 -sha256 \
    -extfile "$T/x.cnf" -extensions "$6" -out "$1.pem" 2>/dev/null
}
openssl req -new -x509 -key "$T/root.key" -subj "$O/CN=Root CA" -days 36600 -sha256 -set_serial 100 \
  -config "$T/x.cnf" -extensions root -out root.pem
cert ca "$O/CN=Sub CA" ca root.pem root ca
cert user "$O/CN=User" user ca.pem ca user
openssl ca -batch -config "$T/x.cnf" -name expired -cert ca.pem -keyfile "$T/ca.key" -in "$T/user.csr" \
  -startdate 20200101000000Z -enddate 20210101000000Z -extfile "$T/x.cnf" -extensions user -notext -preserveDN \
  -out expired.pem 2>/dev/null
cert "$T/other" "$O/CN=Other CA" ca root.pem root ca
cert stray "$O/CN=Stray User" user "$T/other.pem" ca user
cert ca-len0 "$O/CN=Sub CA Len0" ca root.pem root ca0
cert ca-below-len0 "$O/CN=Sub Sub CA" ca2 ca-len0.pem ca ca
cert user-below-len0 "$O/CN=Deep User" user ca-below-len0.pem ca2 user
cert ca-no-certsign "$O/CN=Sub CA No CertSign" ca root.pem root kuv
cert user-no-certsign "$O/CN=User Of No CertSign" user ca-no-certsign.pem ca user
cert ca-constrained "$O/CN=Sub CA Constrained" ca root.pem root nc
cert inside "$O/OU=Permitted/CN=Inside" user ca-constrained.pem ca user
cert outside "$O/CN=Outside" user ca-constrained.pem ca user
cert ca-mapping "$O/CN=Sub CA Mapping" ca root.pem root map
cert user-mapped "$O/CN=Mapped User" user ca-mapping.pem ca user2
