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
 * A class representing GeneralSubTrees.
 * It contains many useful methods that are helpful
 * to validate name constraints.
 */
public class GeneralSubTrees implements Cloneable {

    /**
     * Holds GeneralSubTree objects. The package constructor and clone share these objects rather
     * than copying them.
     */
    ArrayList names;

    /**
     * The list is used as given, not copied.
     */
    GeneralSubTrees(ArrayList names) {
        this.names = names;
    }

    /**
     * Default Constructor.
     */
    public GeneralSubTrees() {
        names = new ArrayList(4);
    }

	// Object manipulation methods.

    /**
     * Add GeneralSubTree into this GeneralSubTrees.
     */
	public void add(GeneralSubTree gst) { names.add(gst); }

    /**
     * Remove GeneralSubTree from this GeneralSubTrees.
     */
	public void remove(GeneralSubTree gst) { names.remove(gst); }

    /**
     * Remove GeneralSubTree at certain index.
     */
	public void remove(int idx) { names.remove(idx); }

    /**
     * Remove all elements.
     */
	public void clear() { names.clear(); }


	// Simple Accessors

    /**
     * Get number of elements.
     */
	public int size() { return names.size(); }

    /**
     * Returns true if element does not exist.
     */
	public boolean isEmpty() {
		return (names.size() == 0);
	}

    /**
     * Get GeneralName at certain index.
     */
	public GeneralName getName(int idx) {

		// An out-of-range index gives null instead of an exception.
		if(idx < 0 || idx > names.size()-1) return null;

		GeneralSubTree gst = (GeneralSubTree)names.get(idx);
		return ((gst==null)?null:gst.getName());
	}

    /**
     * Get GeneralNameInterface at certain index.
     */
	public GeneralNameInterface getGeneralNameInterface(int idx) {

		GeneralName gn = getName(idx);
		if(gn==null) return null;
		return gn.getGeneralNameInterface();
	}

    /**
     * Get GeneralSubTree at certain index.
     */
	public GeneralSubTree getGeneralSubTree(int idx) {
		if(idx < 0 || idx > names.size()-1) return null;

		return (GeneralSubTree)names.get(idx);
	}

	/**
	 * Get <font>GeneralSubTrees</font> with an empty name of each supported type.
	 */
	public static GeneralSubTrees getWidestSubTrees() {

		GeneralSubTrees gsts = new GeneralSubTrees();

		// One subtree for each of the five listed name types, each with minimum 0 and no maximum.
		gsts.add(new GeneralSubTree(new GeneralName(new Name()), 0, -1));
		gsts.add(new GeneralSubTree(new GeneralName(new RFC822Name("")), 0, -1));
		gsts.add(new GeneralSubTree(new GeneralName(new URIName("")), 0, -1));
		gsts.add(new GeneralSubTree(new GeneralName(new DNSName("")), 0, -1));
		gsts.add(new GeneralSubTree(new GeneralName(new IPAddressName((byte[])null)), 0, -1));

		return gsts;
	}

	// ASN1Type methods :

    /**
     * Performs DER Encoding for GeneralSubTrees.
	 * 
     * @param   enc ASN1Encoder.
    */
	public void encode(ASN1Encoder enc) throws ASN1Exception {

		int seq = enc.encodeSequenceOf();

		for(int i=0; i<names.size(); i++) {
			GeneralSubTree gst = (GeneralSubTree)names.get(i);
			gst.encode(enc);
		}

		enc.endOf(seq);
	}

    /**
     * Performs DER Decoding for GeneralSubTrees.
	 * 
     * @param   dec ASN1Decoder.
    */
	public void decode(ASN1Decoder dec) throws ASN1Exception {

		names.clear();

		int seq = dec.decodeSequenceOf();
		while(dec.endOf(seq)==false) {
			GeneralSubTree gst = new GeneralSubTree();
			gst.decode(dec);

			names.add(gst);
		}
	}



    /**
     * Minimize restrictions of GeneralSubTrees.
     */
	private void minimize() {

		// Each subtree i is compared only with later ones, so every pair is seen once.
		for(int i=0; i<names.size(); i++){

			GeneralNameInterface gni = getGeneralNameInterface(i);

			boolean remove = false;

			for(int j=i+1; j<names.size(); j++) {

				GeneralNameInterface gni2 = getGeneralNameInterface(j);

				// Codes -1 and 3 keep both entries and 2 removes j. Codes 0 and 1 mark i for
				// removal and end the scan for i.
				switch(gni.constrains(gni2)) {
					case -1 :
					case 3 :
						continue;                            // keep both

					case 0 :
						remove = true;                       // i-th subtree can be eliminated
						break;

					case 1 :
						remove = true;
						break;

					case 2 :
						// j-- undoes the shift after the removal, so the next entry is not
						// skipped; gni still belongs to i.
						names.remove(j); j--;                // eliminate idx j
						continue;
				}

				// Reached after 0 or 1, and also for any code the switch does not list. In that
				// case the scan for i ends without removing anything.
				break;
			}
			// i-- so that the entry moving into slot i is checked next.
			if(remove==true) names.remove(i--); // eliminate i-th generalsubtree.
		}
	}

    /**
     * Get union set of GSTs.
     */
	public void union(GeneralSubTrees gsts) {

		// A null argument leaves this unchanged.
		if(gsts == null) return;

		for(int i=0; i< gsts.size(); i++) {
			// The other side's subtree objects are added as they are, not copied, and then the
			// merged list is minimized in place.
			names.add(gsts.getGeneralSubTree(i));
		}
		minimize();
	}

    /**
     * Get intersection set of GSTs.
     */
    public GeneralSubTrees intersect(GeneralSubTrees gsts) {

        // Early returns are copies, so adding to or removing from the result leaves the inputs'
        // lists alone.
        if(gsts == null) return (GeneralSubTrees)clone();
        // An empty side yields a copy of the other side.
        if(this.names.size() == 0) return (GeneralSubTrees)gsts.clone();
        if(gsts.size() == 0) return (GeneralSubTrees)clone();

        GeneralSubTrees ret = new GeneralSubTrees();

        // Both inputs are minimized in place, so the argument's list can change even though the
        // result is a new object.
        minimize();
        gsts.minimize();

        GeneralSubTrees gsts1 = (GeneralSubTrees)clone();
        GeneralSubTrees gsts2 = (GeneralSubTrees)gsts.clone();

        for(int i=0; i<gsts1.size(); i++) {
            GeneralSubTree gst1 = gsts1.getGeneralSubTree(i);
            GeneralNameInterface gni1 = gst1.getName().getGeneralNameInterface();
            boolean additional = false;

            for(int j=0; j<gsts2.size(); j++) {
                GeneralSubTree gst2 = gsts2.getGeneralSubTree(j);
                GeneralNameInterface gni2 = gst2.getName().getGeneralNameInterface();

                // gst1 is added once per matching pair, so ret can hold the same subtree more than
                // once. Code 3 adds nothing but still counts as a match.
                switch(gni1.constrains(gni2)) {
                case 0 :
                case 1 :   // gst1 should be added
                    ret.add(gst1);
                    additional = true;
                    break;

                case 2 :    // gst2 should be added
                    ret.add(gst2);
                    additional = true;
                    break;

                case 3 :
                    additional = true;
                    break;

                default :  // do nothing
                    break;
                }
            }
            // Added alone only when every comparison gave -1 or an unlisted code.
            if(additional == false) ret.add(gst1);  // gst alone should be included.
        }

        for(int j=0; j<gsts2.size(); j++) {
            GeneralSubTree gst2 = gsts2.getGeneralSubTree(j);
            GeneralNameInterface gni2 = gst2.getName().getGeneralNameInterface();
            boolean sameType = false;

            for(int i=0; i<gsts1.size(); i++) {
                // A gst2 that gets -1 against every gst1 has no counterpart and is carried over as
                // is.
                if(gsts1.getGeneralNameInterface(i).constrains(gni2) != -1) {
                    sameType = true;
                    break;
                }
            }
            if(sameType == false) ret.add(gst2);  // gst alone should be included.
        }

        return ret;
    }


	/**
	 * Return ASN1 printable string.
	 *
	 * @return  ASN1 printable string.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(80);
		// Starts at indent level 1.
		toString(buf, 1);
		return new String(buf);
	}

    /**
     * Append ASN1 printable string.
     *
     * @param   buf StringBuffer.
     * @param   indent   current indentation level.
     */
	public void toString(StringBuffer buf, int indent) {
		for(int i=0; i<names.size(); i++){
			GeneralSubTree gst = (GeneralSubTree)names.get(i);
			gst.toString(buf, indent);
		}
	}


    /**
     * Returns a shallow copy.
     */
	public Object clone() {
		// Copies the list only. The GeneralSubTree objects are shared, so setMaximum on one of
		// them shows in both copies.
		ArrayList arr = (ArrayList)names.clone();
		return new GeneralSubTrees(arr);
	}

}
