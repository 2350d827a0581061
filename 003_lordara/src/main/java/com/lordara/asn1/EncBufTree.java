package com.lordara.asn1;

import com.lordara.asn1.util.ASN1ByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

/**
 * This class represents the representation of ASN.1-based encoding of DLOs. It
 * makes efficient encoding of indefinite-lengthed constructed types.
 */
public class EncBufTree
{
  /* a stack for maintain unnested structures */
  protected Stack encStack;
  /**
   * Receives bytes as soon as they can be final: indefinite headers and content of direct nodes
   * immediately, definite nodes when they close.
   */
  protected OutputStream output;

  protected EncNode root;

  protected DirectNode primRoot;

  /**
   * When true, finish closes the output.
   */
  protected boolean shouldbeFreed;

  /**
   * CONSTRUCTOR: initialize fields.
   */
  public EncBufTree()
  {
    this(new ASN1ByteArrayOutputStream(), true);
    /* default ASN1ByteArrayOutputStream will be created and then be freed in
     * finish() method.
     */
  }

  /**
   * Constructor used when the representation needs an output stream (such as
   * FileOutputStream).
   *
   * @param o
   *          an output stream.
   */
  public EncBufTree(OutputStream o)
  {
    this(o, false);
    /* given output stream shouldn't be closed in finish() */
  }

  /**
   * Constructor used when the representation needs an output stream (such as
   * FileOutputStream).
   *
   * @param o
   *          an output stream.
   * @param isDefaultOutputStream
   *          if this is true, the given output stream will be freed in
   *          finish() method.
   */
  public EncBufTree(OutputStream o, boolean isDefaultOutputStream)
  {
    output = o;
    encStack = new Stack();
    primRoot = new DirectNode(this);
    root = null;
    shouldbeFreed = isDefaultOutputStream;
  }

  /**
   * (internal) set an output stream for the streaming encoding.
   *
   * @return OutputStream the previously set output stream.
   */
  protected OutputStream setOutputStream(OutputStream o)
  {
    OutputStream tmp = output;
    output = o;
    return tmp;
  }

  /**
   * (internal) get a reference of an output stream.
   *
   * @return OutputStream an output stream
   */
  protected OutputStream getOutputStream()
  {
    return output;
  }

  /**
   * (internal) feeds an octet to a node.
   *
   * @param b
   *          an octet to be fed.
   */
  protected void putOctet(int b) throws ASN1Exception
  {
    EncNode current;

    // With no open constructed node, octets go straight to the output.
    if (encStack.empty())
    {
      current = primRoot;
    }
    else
    {
      current = (EncNode) encStack.peek();
    }

    if (current.isDirect())
    {
      try
      {
        output.write(b);
      }
      catch (IOException _x)
      {
        throw new ASN1Exception(_x);
      }
    }
    else
    {
      current.writeOctet(b);
    }
    return;
  }

  /**
   * (internal) feeds an octet array to the nodes.
   *
   * @param b
   *          an array of octets to be fed.
   */
  protected void putOctets(byte b[], int off, int len) throws ASN1Exception
  {
    EncNode current;

    if (encStack.empty())
    {
      current = primRoot;
    }
    else
    {
      current = (EncNode) encStack.peek();
    }

    if (current.isDirect())
    {
      try
      {
        output.write(b, off, len);
      }
      catch (IOException _x)
      {
        throw new ASN1Exception(_x);
      }
    }
    else
    {
      current.writeOctets(b, off, len);
    }
    return;
  }

  /**
   * (internal) called when constructed node is being opened.
   *
   * @param tag
   *          tag of the node
   * @param ind
   *          true if the node has indefinite length, false otherwise.
   * @return int new generated level of the node.
   */
  public int addConstructedNode(int tag, boolean ind) throws ASN1Exception
  {
    ConstructedNode curr = new ConstructedNode(this, tag, ind);

    // A root of indefinite length is written as it goes; a definite root is buffered until endOf,
    // since its length is not yet known.
    if (encStack.empty())
    {
      root = curr;
      curr.direct = ind;
    }
    else
    {
      ConstructedNode parent = (ConstructedNode)encStack.peek();
      parent.children.addElement(curr);
      // only an indefinite node in a directly written parent is written directly
      curr.direct = ind && parent.direct;
    }
    encStack.push(curr);

    if (curr.direct)
    {
      try
      {
        output.write(tag | ASN1Tag.TAG_CONSTRUCTED);
        output.write(0x80);
      }
      catch (IOException _x)
      {
        throw new ASN1Exception(_x);
      }
    }
    // The returned level is the stack depth and must be passed unchanged to endOf.
    return encStack.size();
  }

  /**
   * (internal) should be called when constructed node is being closed.
   *
   * @param level
   *          just opened and not-yet-closed node's level
   */
  public void endOf(int level) throws ASN1Exception
  {
    if (encStack.size() != level)
    {
      // Level mismatch: ignored.
      return;
    }
    ConstructedNode top = (ConstructedNode)encStack.pop();
    top.computeLength();
    ConstructedNode parent = null;
    if (top != root)
    {
      parent = (ConstructedNode)encStack.peek();
    }
    try
    {
      // Only a closing node whose parent is direct, or the root, is written now; otherwise it
      // stays in its parent's children. An indefinite node reaching this point is direct, so its
      // header and content are already out and only the end-of-contents octets remain.
      if (parent != null && parent.direct || parent == null)
      {
        if (top.indefinite)
        {
          output.write(0x0);
          output.write(0x0);
        }
        else
        {
          top.writeTo(output);
        }
      }
    }
    catch (IOException _x)
    {
      throw new ASN1Exception(_x);
    }

    if (encStack.empty())
    {
      root = null;
    }
  }

  /**
   * initialize all fields for reuse. optionally it closes the output stream
   */
  public void finish() throws ASN1Exception
  {
    encStack.removeAllElements();
    root = null;
    if (shouldbeFreed)
    {
      try
      {
        output.close();
      }
      catch (IOException _x)
      {
      }
    }
  }

  public void reset()
  {
    encStack.removeAllElements();
    root = null;
    // Only a ByteArrayOutputStream has its content cleared; other outputs keep what was written.
    if (output instanceof ByteArrayOutputStream)
    {
      ((ByteArrayOutputStream) output).reset();
    }
  }

  /**
   * Requires the output to be an ASN1ByteArrayOutputStream, otherwise the cast throws
   * ClassCastException.
   */
  protected byte[] toByteArray() throws ASN1Exception
  {
    return ((ASN1ByteArrayOutputStream) output).getBuffer();
  }

  protected int available() throws ASN1Exception
  {
    return ((ASN1ByteArrayOutputStream) output).getValidBytes();
  }
}
