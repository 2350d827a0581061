package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.DNSName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.asn1.useful.IPAddressName;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RFC822Name;
import com.lordara.asn1.useful.URIName;

import java.util.ArrayList;

/**
 *  This is a ASN.1 type useful for <code>NameConstraints</code>. <p>
 *
 * <pre>
 * GeneralSubTrees ::= SEQUENCE OF GeneralSubTree
 * </pre>
 *
 * @see      GeneralSubTree
 * @see      NameConstraints
 * @see      com.lordara.asn1.useful.GeneralName
 */
public class GeneralSubTrees implements Cloneable {
        /**
         * Holds GeneralSubTree entries in encoding order; entries are shared, never copied, by
         * union, intersect and clone.
         */
        ArrayList names; // elt type : GeneralSubTree


        /**
         * Stores the given list itself, not a copy, so later changes to that list show up here.
         * clone relies on this to wrap its fresh list.
         */
        GeneralSubTrees(ArrayList names) {
                this.names = names;
        }

        /**
         * creates an empty GeneralSubTrees.
         */
        public GeneralSubTrees() {
                names = new ArrayList(4);
        }


        /**
         * appends the specified GeneralSubTree at the end of this
         * GeneralSubTrees.
         */
        public void add(GeneralSubTree name) {
                names.add(name);
        }


        /**
         * removes the first occurence of the specified GeneralSubTree.
         */
        public void remove(GeneralSubTree name) {
                names.remove(name);
        }


        /**
         * removes the GeneralSubTree at specified position.
         */
        public void remove(int idx) {
                names.remove(idx);
        }


        /**
         * removes all GeneralSubTree.
         */
        public void clear() {
                names.clear();
        }


        /**
         * returns the number of GeneralSubTree.
         */
        public int size() {
                return names.size();
        }


        /**
         * returns true if this GeneralSubTrees has no GeneralSubTree.
         */
        public boolean isEmpty() {
                if (names.size() == 0)
                        return true;
                else return false;
        }


        /**
         * returns the GeneralName at specified position. If there isn't
         * such element, returns null.
         */
        public GeneralName getName(int idx) {
                // An index out of range gives null instead of an IndexOutOfBoundsException, and a
                // null entry also gives null.
                if((idx < 0) ||(idx > names.size()-1))
                        return null;

                GeneralSubTree gst = (GeneralSubTree) names.get(idx);
                return ((gst == null) ? null : gst.getName());
        }


        /**
         * returns the GeneralNameInterface at specified position. If there
         * isn't such element, returns null.
         */
        public GeneralNameInterface getGeneralNameInterface(int idx) {
                GeneralName gn = getName(idx);
                if(gn == null) return null;

                return gn.getGeneralNameInterface();
        }


        /**
         * returns the GeneralSubTree at specified position. If there isn't
         * such element, returns null.
         */
        public GeneralSubTree getGeneralSubTree(int idx) {
                if((idx < 0) ||(idx > names.size()-1))
                        return null;
                return (GeneralSubTree) names.get(idx);
        }


        /**
         * makes a GeneralSubTrees that allows all name spaces.
         * (<code>Name</code>, <code>RFC822Name</code>, <code>URIName</code>,
         * <code>DNSName</code>, <code>IPAddressName</code>) each
         * specified by a GeneralSubTree that has an empty name
         * for the base and minimum set to 0 and maximum set to -1.
         */
        public static GeneralSubTrees getWidestSubTrees() {
                // merge uses this when there is no permitted list yet, so intersect has one entry
                // per name type to pair with the other list.
                GeneralSubTrees ret = new GeneralSubTrees();

                ret.add(new GeneralSubTree(new GeneralName(new Name()),
                                                0, -1));
                ret.add(new GeneralSubTree(new GeneralName(
                                new RFC822Name("")), 0, -1));
                ret.add(new GeneralSubTree(new GeneralName(
                                new URIName("")), 0, -1));
                ret.add(new GeneralSubTree(new GeneralName(
                                new DNSName("")), 0, -1));
                ret.add(new GeneralSubTree(new GeneralName(
                                new IPAddressName((byte[])null)), 0, -1));

                return ret;
        }


        /*
         * See the super override method.
         */
        public void encode(ASN1Encoder enc)
                 throws ASN1Exception {
                // An empty list still encodes as an empty SEQUENCE OF; NameConstraints skips empty
                // lists before calling this.
                int mLen = enc.encodeSequenceOf();
                {
                        for(int i = 0; i < names.size(); i++)
                                ((GeneralSubTree) names.get(i)).encode(enc);
                }
                enc.endOf(mLen);
        }


        /*
         * See the super override method.
         */
        public void decode(ASN1Decoder dec)
                 throws ASN1Exception {
                // Clears first so decoding replaces the old entries instead of appending to them.
                names.clear();
                int mLen = dec.decodeSequenceOf();
                while(!dec.endOf(mLen)) {
                        GeneralSubTree gst = new GeneralSubTree();
                        gst.decode(dec);
                        names.add(gst);
                }
        }


        // drops subtrees made redundant by another entry of the list
        private void minimize() {
                // The constrains code of entry i against each later entry j decides which entry
                // goes. -1 or 3 keeps both and goes on scanning; 0 or 1 drops i; 2 drops j, and j
                // steps back so the shifted entry is not skipped; any other code stops the scan
                // and keeps i.
                for(int i = 0; i < names.size(); i++) {
                        GeneralNameInterface gni = getGeneralNameInterface(i);
                        boolean c = false;
        scan:
                        for(int j = i+1; j < names.size(); j++) {
                                int cst = gni.constrains(
                                        getGeneralNameInterface(j));
                                switch(cst) {
                                        case -1: ;
                                        case 3: ;
                                                break;
                                        case 0:
                                                c = true;
                                                break scan;
                                        case 1:
                                                c = true;
                                                break scan;
                                        case 2:
                                                names.remove(j); j--;
                                                break;
                                        default:
                                                break scan;
                                }
                        }

                        // Steps i back because the next entry has shifted into position i.
                        if(c) {names.remove(i); i--;}
                }
        }


        /**
         * unions the specified <code>GeneralSubTrees</code>.
         * If other is null, returns immediately.
         */
        public void union(GeneralSubTrees other) {
                if(other == null) return;
                // Appends the other list's entries, shared rather than copied, and then prunes the
                // combined list; other itself is unchanged.
                for(int i = 0; i < other.size(); i++)
                        this.names.add(other.getGeneralSubTree(i));

                minimize();
        }


        /**
         * intersects the specified <code>GeneralSubTrees</code>.
         * If other is null, or this or other is empty <code>GeneralSubTrees</code>,
         * return null.
         */
        public GeneralSubTrees intersect(GeneralSubTrees other) {
                if(other == null) return null;
                if((this.names.size() == 0) || (other.names.size() == 0))
                        return null;

                GeneralSubTrees ret = new GeneralSubTrees();

                // Both inputs are minimized in place before they are copied, so calling intersect
                // also prunes the caller's lists.
                this.minimize();
                other.minimize();

                // These are shallow copies, so removing entries from the copy of other leaves the
                // caller's list intact.
                GeneralSubTrees ths = (GeneralSubTrees)this.clone();
                other = (GeneralSubTrees)other.clone();

                for(int i = 0; i < ths.size(); i++) {
                        GeneralSubTree ts = ths.getGeneralSubTree(i);
                        GeneralNameInterface tgni = ts.getName().getGeneralNameInterface();
                        // Each entry of this list is paired with at most one entry of other. The
                        // matched entry is removed, so it cannot pair again. With codes 0 or 1
                        // this entry is kept; with 2 the other entry is kept.
                        for(int j = 0; j < other.size(); j++) {
                                GeneralSubTree os = other.getGeneralSubTree(j);
                                int cst = tgni.constrains(os.getName()
                                                        .getGeneralNameInterface());
                                switch(cst) {
                                        case 0: ;
                                        case 1:
                                                ret.add(ts);
                                                other.remove(j);
                                                break;
                                        case 2:
                                                ret.add(os);
                                                other.remove(j);
                                                break;
                                        default: continue;
                                }
                                // Reached only after a match; leaves the inner loop for the next
                                // entry of this list.
                                break;
                        }
                }

                return ret;
        }

        /*
         * See the super override method.
         */
        public String toString() {
                StringBuffer b = new StringBuffer(80);
                toString(b, 1);
                return new String(b);
        }


        public void toString(StringBuffer b, int il) {
                for(int i = 0; i < names.size(); i++)
                        ((GeneralSubTree)names.get(i)).toString(b, il);
        }


        public Object clone() {
                // ArrayList.clone copies only the list, so both objects share the same
                // GeneralSubTree entries.
                ArrayList clones = (ArrayList)this.names.clone();
                GeneralSubTrees ret = new GeneralSubTrees(clones);
                return ret;
        }
}
