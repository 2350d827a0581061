/*
 * Validates a certificate chain against the settings in a CertPathContext and returns a
 * CertPathValidateResult. validate reverses the chain and builds a starting entry from the trusted
 * certificate that issued the first processed certificate. It then creates one CertChainEntry per
 * certificate, each processed against the previous entry's state; every entry but the last is
 * prepared for the next, and the last is wrapped up. The final entry's policy set and working key,
 * plus the anchor, form the result; failures are thrown as PathValidateException or
 * InvalidTrustAnchorException.
 */
package com.lordara.cpv;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.exception.InvalidTrustAnchorException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.PolicyInfo;

import java.security.AlgorithmParameters;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashSet;

public class CertPathValidator {

    private CertPathContext context;

    public CertPathValidator(CertPathContext context) {
        this.context = context;
    }

    public CertPathValidateResult validate() throws PathValidateException {
        X509Certificate[] certChain;
        X509Certificate[] newCertChain;
        CertChainEntry currEntry = null;
        CertChainEntry prevEntry;
        CertChainEntry initEntry;
        CertPathValidateResult result;

        certChain = context.getCertChain();

        // Reversal runs processing from the anchor side to the end: an input of [A, B, C] becomes
        // [C, B, A], and C is the one whose issuer is looked up among trusted certificates. The
        // chain needs at least one certificate, since makeInitialEntry reads index 0.
        newCertChain = new X509Certificate[certChain.length];
        for (int idx = 0; idx < certChain.length; idx++) {
            newCertChain[idx] = certChain[certChain.length - idx - 1];
        }
        initEntry = makeInitialEntry(newCertChain);
       prevEntry = initEntry;



        // Entries are numbered from 1, since 0 belongs to the starting entry; in a one-certificate
        // chain the only pass is also the last, so it is processed and wrapped up without prepare.
        for (int idx = 0; idx < newCertChain.length; idx++) {
            currEntry = new CertChainEntry(idx + 1, context, newCertChain[idx]);
            if (null == currEntry) {
                throw new PathValidateException("an error occurred during the certificate path validation.");
            }
            currEntry.process(prevEntry);
            if (idx == newCertChain.length - 1) {
                currEntry.wrapUp();

                break;
            } else {
                currEntry.prepare();
                prevEntry = currEntry;
            }
        }

        result = new CertPathValidateResult();
        if(null == currEntry) {
            throw new PathValidateException("an error occurred during the certificate path validation.");
        }

        // The first node from the final valid policy set is used to reach the tree root through
        // getRootNode; a null or empty set yields a null tree.
        HashSet set = currEntry.getValidPolicySet();
        if(null != set && set.size() > 0) {
            result.setPolicyTree(((PolicyNode)set.iterator().next()).getRootNode());
        } else {
            result.setPolicyTree(null);
        }
        // The anchor recorded is the trusted certificate found by the trust manager, which is not
        // one of the input chain's certificates.
        result.setPublicKey(currEntry.getWorkingPublicKey());
        result.setTrustAnchorCert(initEntry.getCert());

        return result;
    }

    /**
     * Builds entry 0 from the trusted certificate so the first real certificate is checked against
     * the anchor's name and key and the initial limits.
     */
    private CertChainEntry makeInitialEntry(X509Certificate[] newCertChain)
        throws InvalidTrustAnchorException {
        CertChainEntry initiator;
        TrustManager trustMan;
        X509Certificate trustedCert;

        trustMan = context.getTrustManager();
        if (null == trustMan) {
            throw new InvalidTrustAnchorException("Trust anchor manager does not exist.");
        }
        trustedCert = trustMan.findIssuerCert(newCertChain[0]);
        if (null == trustedCert) {
            throw new InvalidTrustAnchorException("Proper trust anchor does not exist.");
        }

        initiator = new CertChainEntry(0, context, trustedCert);
        Name subject = new Name(trustedCert.getSubjectDN().getName());

        PublicKey wpk = trustedCert.getPublicKey();
        AlgorithmID wpka = null;
        AlgorithmParameters wpp = null;

        // The policy tree starts as a single non-critical anyPolicy root that expects anyPolicy.
        PolicyNode rootNode = new PolicyNode();
        rootNode.setParent(null);
        rootNode.setValidPolicy(CertificatePolicies.anyPolicy);
        rootNode.setCritical(false);
        rootNode.addExpectedPolicy(PolicyInfo.anyPolicy);
        initiator.addValidPolicy(rootNode);

        // Name constraints start with the widest permitted subtrees and no excluded ones, so
        // nothing is restricted at the anchor.
        GeneralSubTrees pemSubTrees = GeneralSubTrees.getWidestSubTrees();
        GeneralSubTrees excSubTrees = new GeneralSubTrees();

        initiator.setPermittedSubTrees(pemSubTrees);
        initiator.setExcludedSubTrees(excSubTrees);

        // Each of the three counters starts at 0 when its initial flag is set, else at chain
        // length plus one; for a 3-certificate chain that is 4.
        if (context.isInitialExplicitPolicy()) {
            initiator.setExplicitPolicy(0);
        } else {
            initiator.setExplicitPolicy(newCertChain.length + 1);
        }

        if (context.isInitialAnyPolicyInhibit()) {
            initiator.setInhibitAnyPolicy(0);
        } else {
            initiator.setInhibitAnyPolicy(newCertChain.length + 1);
        }

        if (context.isInitialPolicyMappingInhibit()) {
            initiator.setPolicyMapping(0);
        } else {
            initiator.setPolicyMapping(newCertChain.length + 1);
        }

        // Path length starts at the chain length; the working key comes from the anchor, while its
        // algorithm and parameters stay null.
        initiator.setMaxPathLength(newCertChain.length);
        initiator.setWorkingIssuerName(subject);
        initiator.setWorkingPublicKey(wpk);
        initiator.setWorkingPublicKeyAlgorithm(wpka);
        initiator.setWorkingPublicKeyParameters(wpp);

        return initiator;
    }
}
