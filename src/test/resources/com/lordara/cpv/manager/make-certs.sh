#!/bin/sh
# Makes the status-provider test fixtures (run once, in this folder): a CA whose DN names "yessign" (the
# issuer string the VFSVR/OPPRA/OCSPGD settings match, OPPRA CA code 01) and end-entity certificates with
# the AIA OCSP URL, authority key id and certificate policy that OCSPGD requests carry. Serials 2001-2004
# (decimal 8193-8196); stubs/status-table.txt lists 2001 good, 2002 revoked, 2003 on hold; 2004 is unknown.
set -e
openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -subj "/C=KR/O=yessign/CN=Status Test CA" \
  -days 36500 -sha256 -addext basicConstraints=critical,CA:true -addext keyUsage=keyCertSign,cRLSign \
  -out ca.pem
cat > ee.ext <<X
authorityKeyIdentifier=keyid
authorityInfoAccess=OCSP;URI:http://127.0.0.1:4100/ocsp
certificatePolicies=1.2.410.200005.1.1.5
X
for s in 2001 2002 2003 2004; do
  openssl req -new -newkey rsa:2048 -nodes -keyout ee.key -subj "/C=KR/O=yessign/CN=User $s" -out ee.csr
  openssl x509 -req -in ee.csr -CA ca.pem -CAkey ca.key -set_serial 0x$s -days 36500 -sha256 -extfile ee.ext \
    -out ee$s.pem
done
rm -f ca.key ee.key ee.csr ee.ext
