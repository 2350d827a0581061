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
 * Represents Permitted Subtrees or Excluded Subtrees of Name Constraints extension.
 *
 *
 * @see			NameConstraints
 */

public class GeneralSubTrees implements Cloneable {
	/**
	 * Holds GeneralSubTree objects. clone and union share these objects with other instances
	 * rather than copying them.
	 */
	ArrayList names;

	GeneralSubTrees(ArrayList v) {
		// The list is kept as given, not copied, so the caller's list and this instance change
		// together.
		names = v;
	}

	/**
	 *	Creates an empty GeneralSubTrees instance.
	 */

	public GeneralSubTrees() {
		names = new ArrayList(4);
	}

	/**
	 * Adds the specified GeneralSubTree to this GeneralSubTrees.
	 * @param	gst GeneralSubTree to be added
	 */

	public void add(GeneralSubTree gst) {
		names.add(gst);
	}

	/**
	 * Removes the first occurrence of the specified element from this GeneralSubTrees
	 * if it is present.
	 * @param	gst GeneralSubTree to be removed from this GeneralSubTrees
	 */
	public void remove(GeneralSubTree gst) {
		names.remove(gst);
	}

	/**
	 * Removes the n element from this GeneralSubTrees.
	 * @param	i index of GeneralSubTree to be removed
	 */

	public void remove(int i) {
		names.remove(i);
	}

	/**
	 * Removes a all the elements of this GeneralSubTrees, leaving it empty.
	 */

	public void clear() {
		names.clear();
	}

	/**
	 * Returns the number of elements in this GeneralSubTrees.
	 * @return	the number of elements in this GeneralSubTrees
	 */

	public int size() {
		return names.size();
	}

	/**
	 * Tells if this GeneralSubTrees is empty.
	 * @return	true	if this GeneralSubTrees has no element;
	 *			false otherwise
	 */

	public boolean isEmpty() {
		return names.size() == 0;
	}

	/**
	 * Returns the GeneralName at the specified position in the GeneralSubTrees.
	 * @param	i index of the GeneralName
	 * @return	the GeneralName at the specified position in the GeneralSubTrees,
	 *		or null if index is not valid
	 */

	public GeneralName getName(int i) {
		if (i < 0 || i > names.size()-1)
			return null;
		GeneralSubTree gst = (GeneralSubTree)names.get(i);
		return gst == null ? null: gst.getName();
	}

	/**
	 * Retrieves the specified GeneralNameInterface from this GeneralSubTrees.
	 * <p>This is a convenience method.
	 * @param	i index of the GeneralNameInterface
	 * @return	the GeneralNameInterface at the specified position in this GeneralSubTrees,
	 *		or null if index is invalid
	 *
	 */
	public GeneralNameInterface getGeneralNameInterface(int i) {
		GeneralName gn = getName(i);

		if (gn == null)
			return null;
		return gn.getGeneralNameInterface();
	}

	/**
	 * Retrieves the specified GeneralSubTree from this GeneralSubTrees.
	 * @param	i index of the GeneralSubTree
	 * @return	the GeneralSubTree at the specified position in this GeneralSubTrees,
	 *		or null if index is invalid
	 */

	public GeneralSubTree getGeneralSubTree(int i) {
		if (i < 0 || i > names.size()-1)
			return null;
		return (GeneralSubTree)names.get(i);
	}

	/**
	 * Creates an instance of GeneralSubTrees which has all possible name constraints.
	 * @return an instance of GeneralSubTrees which has the all widest name constraints
	 */

	public static GeneralSubTrees getWidestSubTrees() {
		GeneralSubTrees trees = new GeneralSubTrees();

		// Every subtree has min 0 and max -1, one for each listed name form, so the result carries
		// no upper distance limit.
		trees.add(new GeneralSubTree((new GeneralName(new Name())), 0, -1));
		trees.add(new GeneralSubTree((new GeneralName(new RFC822Name(""))), 0, -1));
		trees.add(new GeneralSubTree((new GeneralName(new URIName(""))), 0, -1));
		trees.add(new GeneralSubTree((new GeneralName(new DNSName(""))), 0, -1));
		trees.add(new GeneralSubTree((new GeneralName(new IPAddressName((byte [])null))), 0, -1));

		return trees;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {

		int id = enc.encodeSequenceOf();
		for (int i = 0; i < names.size() ; i ++) {
			GeneralSubTree gst = (GeneralSubTree)names.get(i);

			gst.encode(enc);
		}
		enc.endOf(id);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		names.clear();

		int id = dec.decodeSequenceOf();
		while (!dec.endOf(id)) {
			GeneralSubTree gst = new GeneralSubTree();

			gst.decode(dec);
			names.add(gst);
		}
	}

	// removes subtrees made redundant by another subtree in the list
	private void minimize() {

		for (int i = 0; i < names.size(); i ++) {
			GeneralNameInterface gni = getGeneralNameInterface(i);
			boolean remove = false;

			for (int j = i + 1; j < names.size(); j ++) {
				GeneralNameInterface gni2 = getGeneralNameInterface(j);

				// A result of -1 or 3 keeps both entries and scans on. A result of 0 or 1 marks
				// entry i for removal and ends the scan. A result of 2 drops entry j. Any other
				// value ends the scan and keeps both.
				switch (gni.constrains(gni2)) {
				case -1:
				case 3:
					continue;
				case 0:
				case 1:
					remove = true;
					break;
				case 2:
					names.remove(j);
					// Steps back because the removal shifted the next entry into index j.
					j --;
					continue;
				default:
					break;
				}
				break;
			}
			if (remove) {
				names.remove(i);
				// Steps back because the next entry moved down into slot i and must still be
				// visited.
				i --;
			}
		}
	}

	/**
	 * Include all of specified GeneralSubTrees to this GeneralSubTrees.
	 * @param	gs the GeneralSubTrees to include
	 */
	public void union(GeneralSubTrees gs) {
		if (gs != null) {
			for (int i = 0; i < gs.size() ; i ++)
			{
				// The subtree objects of gs are added by reference, so both instances share them.
				// minimize then drops the redundant ones.
				names.add(gs.getGeneralSubTree (i));
			}
			minimize ();
		}
	}


	/**
	 * Intersects this GeneralSubTrees with specified one and
	 * creates another GeneralSubTrees as a result of intersection.
	 * @param gsts the GeneralSubTrees to intersect
	 * @return	an instance of GeneralSubTrees which is result of this intersection
	 */

	public GeneralSubTrees intersect (GeneralSubTrees gsts) {
		// A null or empty side adds no constraint, so the result is a copy of the other side.
		if (gsts == null)
			return (GeneralSubTrees) clone ();
		if (names.size () == 0)
			return (GeneralSubTrees) gsts.clone ();
		if (gsts.size () == 0)
			return (GeneralSubTrees) clone ();
		else
		{
			GeneralSubTrees ret = new GeneralSubTrees();

			// Both lists are minimized in place, so this call also changes this instance and gsts.
			minimize ();
			gsts.minimize ();
			GeneralSubTrees my = (GeneralSubTrees)clone ();
			GeneralSubTrees other = (GeneralSubTrees)gsts.clone ();

			for (int i = 0; i < my.size (); i ++)
			{
				GeneralSubTree gst = my.getGeneralSubTree (i);
				GeneralNameInterface gni = gst.getName ().getGeneralNameInterface ();
				boolean intersectFound = false;

				for (int j = 0; j < other.size (); j ++)
				{
					GeneralSubTree gst2 = other.getGeneralSubTree (j);
					GeneralNameInterface gni2 =
					gst2.getName ().getGeneralNameInterface ();

					// A result of 0 or 1 keeps this side's subtree, 2 keeps the other's, and 3
					// keeps neither. Each match adds again, so one subtree can appear several
					// times in ret.
					switch (gni.constrains (gni2))
					{
					case 0:
					case 1:
						ret.add (gst);
						intersectFound = true;
						break;
					case 2:
						ret.add (gst2);
						intersectFound = true;
						break;
					case 3:
						intersectFound = true;
					}
				}
				// A subtree that got no result from 0 to 3 against any entry of the other side is
				// kept as is.
				if (!intersectFound)
					ret.add (gst);
			}
			// Entries of the other side for which every entry here gave -1 pass through unchanged.
			for (int j = 0; j < other.size (); j ++)
			{
				GeneralSubTree gst2 = other.getGeneralSubTree (j);
				GeneralNameInterface gni2 = gst2.getName ().getGeneralNameInterface ();
				boolean sameType = false;

				for (int i = 0; i < my.size () && !sameType; i ++)
					sameType = my.getGeneralNameInterface (i).constrains (gni2) != -1;
				if (!sameType)
					ret.add (gst2);
			}
			// The result is not minimized.
			return ret;
		}
	}

	/**
	 * Returns an string representation of this GeneralSubTrees.
	 * @return	a string representation of this GeneralSubTrees
	 */

	public String toString() {
		StringBuffer buf = new StringBuffer(80);

		// The no-argument form starts at indent level 1.
		toString(buf, 1);
		return new String(buf);
	}

	/**
	 * Appends a string representation of this GeneralSubTrees to the given StringBuffer of
	 * specified indent level.
	 * @param	buf a StringBuffer to append the string representation
	 * @param	level indent level
	 */
	public void toString(StringBuffer buf, int level) {
		for (int i = 0; i < names.size() ; i ++) {
			GeneralSubTree gst = (GeneralSubTree)names.get(i);

			gst.toString(buf, level);
		}
	}

	/**
	 * Clones this GeneralSubTrees.
	 * @return an instance of GeneralSubTrees which has same information in it
	 */

	public Object clone() {
		// Shallow copy: the list is new, but its GeneralSubTree elements are shared.
		ArrayList v = (ArrayList)names.clone();
		return new GeneralSubTrees(v);
	}
}
