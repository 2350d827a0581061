/*
 * Keeps an ordered list of GeneralSubTree entries, reads and writes it as a SEQUENCE OF, and
 * combines lists for name constraints. union appends another list's entries and prunes them with
 * removeRedundant, while intersect builds a new list by comparing entries pairwise through
 * GeneralNameInterface.constrains. Both rely on the integer result codes of constrains to decide
 * which entry to keep. clone copies only the list, so copies share the GeneralSubTree objects.
 */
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
 *  GeneralSubTrees consists of several GeneralSubtree object.
 *
 */
public class GeneralSubTrees implements Cloneable
{
	private ArrayList	subTrees;

	private GeneralSubTrees(ArrayList subTrees)
	{
		super();
		this.subTrees = subTrees;
	}

	public GeneralSubTrees()
	{
		subTrees = new ArrayList(4);
	}

	public void add(GeneralSubTree entry)	
	{
	    subTrees.add(entry);
	}

	/**
	 * ArrayList.remove(Object) matches with GeneralSubTree.equals over base, minimum and maximum,
	 * and removes only the first match.
	 */
	public void remove(GeneralSubTree entry) throws IndexOutOfBoundsException
	{	    
	    subTrees.remove(entry);
	}

	public void remove(int index) throws IndexOutOfBoundsException
	{	    
	    subTrees.remove(index);
	}

	public void clear()
	{
	    subTrees.clear();
	}	
	
	public int size()
	{
	    return subTrees.size();
	}
	
	public boolean isEmpty()
	{
		if(subTrees.size() == 0)
			return true;
		return false;
	}
	
	public GeneralName getName(int index)
	{
	    // An out-of-range index, e.g. 3 on a list of size 3, yields null instead of throwing.
	    if(index < 0 || index > subTrees.size()-1)
	        return null;	        
	    GeneralSubTree gs = (GeneralSubTree)subTrees.get(index);
	    if(gs == null)
	        return null;
	    return gs.getName();
	}
	
	public GeneralNameInterface getGeneralNameInterface(int index)
	{
		GeneralName gn = getName(index);
		if(gn == null)
			return null;
		return gn.getGeneralNameInterface();
	}
	
	public GeneralSubTree getGeneralSubTree(int index)
	{
	    if(index < 0 || index > subTrees.size()-1)
	        return null;	        
	    return (GeneralSubTree)subTrees.get(index);
	}

	/**
	 * Builds five entries, one for each of the name types listed, each with an empty value,
	 * minimum 0 and no maximum.
	 */
	public static GeneralSubTrees getWidestSubTrees()
	{
		GeneralSubTrees gs = new GeneralSubTrees();
		gs.add(new GeneralSubTree(new GeneralName(new Name()), 0, -1));
		gs.add(new GeneralSubTree(new GeneralName(new RFC822Name("")), 0, -1));
		gs.add(new GeneralSubTree(new GeneralName(new URIName("")), 0, -1));
		gs.add(new GeneralSubTree(new GeneralName(new DNSName("")), 0, -1));		
		gs.add(new GeneralSubTree(new GeneralName(new IPAddressName((byte[])null)), 0, -1));			
		return gs;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int oldIndex = enc.encodeSequenceOf();

		for (int i=0; i<subTrees.size(); i++)	{
			GeneralSubTree gs = (GeneralSubTree)subTrees.get(i);
			gs.encode(enc);
		}

		enc.endOf(oldIndex);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		// Clearing first makes decode replace the contents instead of appending to them.
		subTrees.clear();
		int oldIndex = dec.decodeSequenceOf();						// SEQUENCE OF GeneralSubtree
		while (!dec.endOf(oldIndex))		
		{
			GeneralSubTree pt = new GeneralSubTree();
			pt.decode(dec);											// decode a GeneralSubtree
			subTrees.add(pt);
		}
	}

	/**
	 * Compares each entry with every later one and removes entries in place, so indexes are
	 * adjusted after each removal.
	 */
	private void removeRedundant()
	{
		for(int i = 0; i < subTrees.size(); i++)
		{
			GeneralNameInterface gns = getGeneralNameInterface(i);
						
			boolean exc = false;	// exclude
			int j;
			
			for(j = i + 1; j < subTrees.size(); j++)
			{
				int c = gns.constrains(getGeneralNameInterface(j));
				
				// result codes of constrains(): -1 and 3 go on with the next peer,
				// 0 and 1 exclude this entry, 2 removes the peer
				switch(c)
				{
					case -1:
					case 3:
						continue;
					
					case 0:
					case 1:
						exc = true;
						break;
					
					case 2:
						// remove the peer.
						subTrees.remove(j);
						// After removing the peer, the next element has shifted into slot j, so j
						// is stepped back to check it.
						j--;
						continue;

					default:
						break;
				}
				
				// Reached for codes 0, 1 and any code not listed, and stops scanning further peers
				// for entry i.
				break;
			}
			
			if(exc == true)
			{
				subTrees.remove(i);
				// Stepping i back makes the loop test the element that moved into slot i.
				i--;
				continue;
			}
		}
	}
	

	public void union(GeneralSubTrees gt)
	{
		if(gt == null)
			return;
		
		for(int i = 0; i < gt.size(); i++)
		{
			GeneralSubTree orig = gt.getGeneralSubTree(i);
			// The other list's entry objects are added as they are, so both lists then share them.
			subTrees.add(orig);
		}

		removeRedundant();
	}
	
	public GeneralSubTrees intersect(GeneralSubTrees gt)
	{
		if(gt == null)
			return (GeneralSubTrees)this.clone();

		if(subTrees.size() == 0)
			return (GeneralSubTrees)gt.clone();

		if(gt.size() == 0)
			return (GeneralSubTrees)this.clone();

		GeneralSubTrees out = new GeneralSubTrees();
		
		// Both this list and gt are pruned in place before copying, so calling intersect also
		// changes its operands.
		removeRedundant();
		gt.removeRedundant();
		
		GeneralSubTrees peer = (GeneralSubTrees)this.clone();
		GeneralSubTrees peerGT = (GeneralSubTrees)gt.clone();

		for(int i = 0; i < peer.size(); i++)
		{
			GeneralSubTree orig = peer.getGeneralSubTree(i);
			GeneralNameInterface origGNI = (orig.getName()).getGeneralNameInterface();
			boolean check = false;
			
			for(int j = 0; j < peerGT.size(); j++)
			{
				GeneralSubTree tg = peerGT.getGeneralSubTree(j);
				GeneralNameInterface tgName = (tg.getName()).getGeneralNameInterface();
				
				int check_result = origGNI.constrains(tgName);
				
				// An entry from this list may be added once for each gt entry it matches, and code
				// 3 marks it handled without adding anything.
				switch(check_result)
				{
					case 0:
					case 1:
						out.add(orig);
						check = true;
						break;
					
					case 2:
						out.add(tg);
						check = true;
						break;
						
					case 3:
						check = true;
						break;
						
					default:
						break;								
				}
			}
			
			if(check == false)
				out.add(orig);
		}

		// Adds each gt entry for which every entry of this list returns -1.
		for(int j = 0; j < peerGT.size(); j++)
		{
			GeneralSubTree tg = peerGT.getGeneralSubTree(j);
			GeneralNameInterface tgName = (tg.getName()).getGeneralNameInterface();
			boolean check = false;

			for(int i = 0; i < peer.size() && !check; i++)
				check = peer.getGeneralNameInterface(i).constrains(tgName) != -1;

			if(check == false)
				out.add(tg);
		}
		
		return out;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer(80);
		toString(buf, 1);
		return new String(buf);
	}

	public void toString(StringBuffer buf, int nSpaces)
	{
		for (int i=0; i<subTrees.size(); i++)	
		{
			GeneralSubTree gt = (GeneralSubTree)subTrees.get(i);		
		    gt.toString(buf, nSpaces);
		}
	}
	
	public Object clone()
	{
		// ArrayList.clone is shallow: the new list is independent, but its elements are the same
		// GeneralSubTree objects.
		ArrayList cl = (ArrayList)subTrees.clone();
		return new GeneralSubTrees(cl);
	}
}
