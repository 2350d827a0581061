package com.lordara.cpv;

import com.lordara.asn1.ASN1OID;
import com.lordara.cryptox.util.StringUtil;
import com.lordara.x509.extensions.PolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 인증경로 검증의 정책 트리(valid policy tree)의 노드이다 (RFC 5280 6.1.2).
 * 유효 정책, 한정자, critical 여부, 기대 정책 집합과 부모, 자식 노드를 가진다.
 * @see CertChainEntry
 */
public class PolicyNode {

    private PolicyNode parent;

    private ArrayList children = new ArrayList();

    private PolicyInfo validPolicy;

    private boolean critical;

    // 기대 정책 집합 (ASN1OID -> ASN1OID)
    private HashMap expectedPolicies = new HashMap();

    public PolicyNode() {
    }

    public PolicyNode getParent() {
        return parent;
    }

    public void setParent(PolicyNode parent) {
        this.parent = parent;
    }

    public PolicyInfo getValidPolicy() {
        return validPolicy;
    }

    public void setValidPolicy(PolicyInfo validPolicy) {
        this.validPolicy = validPolicy;
    }

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public void addExpectedPolicy(ASN1OID policy) {
        expectedPolicies.put(policy, policy);
    }

    public HashMap getExpectedPolicies() {
        return expectedPolicies;
    }

    /**
     * 기대 정책 집합이 주어진 정책이나 anyPolicy 를 포함하면 true 를 리턴한다.
     */
    public boolean hasExpectedPolicy(ASN1OID policy) {
        return expectedPolicies.containsKey(policy) || expectedPolicies.containsKey(PolicyInfo.anyPolicy);
    }

    /**
     * 이 노드의 유효 정책이 주어진 정책이면 true 를 리턴한다.
     */
    public boolean isPolicy(ASN1OID policy) {
        return validPolicy != null && validPolicy.getPolicyID().equals(policy);
    }

    public void addChild(PolicyNode child) {
        children.add(child);
    }

    /**
     * 트리의 최상위(depth 0) 노드를 리턴한다.
     */
    public PolicyNode getRootNode() {
        PolicyNode node = this;
        while (node.getParent() != null) {
            node = node.getParent();
        }
        return node;
    }

    /**
     * 이 노드와 하위 노드를 주어진 들여쓰기로 출력한다.
     */
    public String toString(int indent) {
        StringBuffer buf = new StringBuffer();
        if (validPolicy != null) {
            validPolicy.toString(buf, indent);
        }
        StringUtil.indent(buf, indent);
        buf.append("Critical : ").append(critical).append('\n');
        StringUtil.indent(buf, indent);
        buf.append("Expected Policies :");
        Iterator iter = expectedPolicies.keySet().iterator();
        while (iter.hasNext()) {
            buf.append(' ').append(((ASN1OID) iter.next()).get());
        }
        buf.append('\n');
        for (int i = 0; i < children.size(); i++) {
            buf.append(((PolicyNode) children.get(i)).toString(indent + 1));
        }
        return buf.toString();
    }
}
