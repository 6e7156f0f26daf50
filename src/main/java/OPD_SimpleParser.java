/*
 * Reads an XML file into a tree of XMLNode objects, parsing it completely inside the constructor
 * so getRoot can be called right afterwards. Each start tag pushes a new node on a stack, and each
 * end tag pops it and attaches it to the node now on top, except that the outermost node is kept
 * at index 0 as the root. Text between tags is filtered down to a few character kinds and appended
 * to the node on top of the stack. Parser warnings and errors are printed through
 * LxmpUtils.ConsMesg with the file name and line number instead of being thrown.
 */
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class OPD_SimpleParser extends DefaultHandler implements ContentHandler
{
   /**
    * Stack of open elements; index 0 holds the root element, which is never popped.
    */
   Vector stack = new Vector(5);
   /**
    * Scratch reference, reassigned in startElement and characters.
    */
   XMLNode xnode;
   String sFileName;

   public OPD_SimpleParser(String sFileName) throws Exception {
      this.sFileName=sFileName;
      SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// Validation errors go to error() below, which only logs, so an invalid document still
			// yields a tree.
			factory.setValidating(true);
			// external general entities are not expanded
			factory.setFeature("http://xml.org/sax/features/external-general-entities",false);

      SAXParser parser = factory.newSAXParser();
      // The String overload treats sFileName as a URI; parse and setup exceptions leave the
      // constructor.
      parser.parse(sFileName,this);
   } //OPD_SimpleParser()

   /**
    * Hands each entity's system identifier back as an InputSource so the parser opens it itself.
    */
   public InputSource resolveEntity(String publicId,String systemId) throws SAXException {
      InputSource isOut=new InputSource(systemId);
		return isOut;
   } //resolveEntity();

   public void notationDecl (String name,String publicId,String systemId) { }

   public void unparsedEntityDecl(String name,String publicId, String systemId,String notationName) { }

   public void setDocumentLocator(Locator locator) { }

   public void startDocument() throws SAXException { }

   public void endDocument() throws SAXException { }

   /**
    * qName keeps any namespace prefix; the attributes are copied because SAX may reuse the
    * Attributes object after this callback returns.
    */
   public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException {
      xnode=new XMLNode();
      xnode.setName(qName);
      push(xnode);
      xnode.setAttributes(new AttributesImpl(attributes));
   } //startElement()

   public void endElement (java.lang.String uri,java.lang.String localName,java.lang.String qName) throws SAXException {
         // A stack of size one means the root is closing, so it stays for getRoot; other nodes
         // join their parent in closing order, which matches sibling order in the file.
         if (stack.size()>1) {
            XMLNode xn=(XMLNode) pop();
            ((XMLNode) getTop()).addChild(xn.getName(),xn);
         }
   } //endElement()

   public void characters(char[] ch,int start,int length) throws SAXException
   {
      // Keeps only letters, digits, '.', '/', '_' and space, so "a-b\n" becomes "ab"; spaces count
      // as found text, and getData trims them later.
      char chOut[]=new char[ch.length];
      int iOut=0;
      boolean blFnd=false;

      for (int i=start;i<start+length;i++)
         if ((Character.isLetterOrDigit(ch[i]))||(ch[i]=='.')||(ch[i]=='/')||(ch[i]=='_')||(ch[i]==' ')) {
            chOut[iOut++]=ch[i];
            blFnd=true;
         }
      if ((blFnd)&&(chOut.length>0)) {
         String str=new String(chOut,0,iOut);
         // Text always goes to the innermost open element, including text that follows a closed
         // child element.
         xnode=(XMLNode) getTop();
         if (xnode!=null)
            xnode.setData(str);
      }
   } //characters()

   public void ignorableWhitespace(char[] ch,int start,int length) throws SAXException
   {
   } //ignorableWhitespace()

   public void processingInstruction(String target,String data) throws SAXException { }

   public void warning(SAXParseException e) throws SAXException {
      LxmpUtils.ConsMesg("File "+sFileName+", line "+e.getLineNumber()+" gives warning: "+e.getMessage());
   }

   public void error(SAXParseException e) throws SAXException {
      LxmpUtils.ConsMesg("File "+sFileName+", line "+e.getLineNumber()+" gives error: "+e.getMessage());
   }

   public void fatalError(SAXParseException e) throws SAXException {
      LxmpUtils.ConsMesg("File "+sFileName+", line "+e.getLineNumber()+" gives fatalError: "+e.getMessage());
   }

   /**
    * Returns null before any element has been read.
    */
   public XMLNode getRoot() {
      if (stack.size()<=0)
         return null;
      else
         return (XMLNode) stack.elementAt(0);
   }

   // ==========================================================
   // Private methods
   // ==========================================================
   private void push(Object obj) {
      stack.addElement(obj);
   }

   /**
    * Returns null when the stack is empty instead of throwing.
    */
   private Object pop() {
      try {
         int iOut=stack.size()-1;
         Object objOut;
         if (iOut<0)
            objOut=null;
         else {
            objOut=stack.elementAt(iOut);
            stack.removeElementAt(iOut);
         }
         return objOut;
      }
      catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   } //pop()

   private Object getTop() {
      try {
         int iOut=stack.size()-1;
         if (iOut<0)
            return null;
         else
            return stack.elementAt(iOut);
      }
      catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   } //getTop()

// ==============================================================
// == Class XMLNode
// ==============================================================
   class XMLNode
   {
      /**
       * One element: its qualified name, its accumulated text, its attributes and its child nodes
       * in document order.
       */
      String name;
      String data;
      Vector children=new Vector(5);
      AttributesImpl attributes;

      public XMLNode() { }

      public void setName(String name) {
         this.name=name;
      }

      public String getName() {
         return name;
      }

      /**
       * SAX may split an element's text over several characters calls, so the pieces are joined.
       */
      public void setData(String data) {
         if (this.data==null)
            this.data=data;
         else
            this.data+=data;
      } //setData()

      public String getData() {
         return (data==null) ? null : data.trim();
      }

      /**
       * label is not stored; children with the same name are all kept.
       */
      public void addChild(String label,XMLNode xni) {
         children.addElement(xni);
      }

      /**
       * Returns the first child whose name equals label, or null.
       */
      public XMLNode getChild(String label) {
         Object obj=null;
         for (int i=0;i<children.size();i++) {
            XMLNode xni=(XMLNode) children.elementAt(i);
            if (xni.getName().equals(label))
               return xni;
         }
         return null;
      } //getChild()

      public int getChildCount() {
         return children.size();
      }

      public String toString() {
         return getName();
      }

      public Vector getChildren() {
         return children;
      }

      /**
       * Only an empty list is checked; an index past the end makes Vector throw
       * ArrayIndexOutOfBoundsException.
       */
      public XMLNode getChildAt(int i) {
         if (children.size()>0) {
            Object obj=children.elementAt(i);
            return (XMLNode) obj;
         }
         else
            return null;
      } //getChildAt()

      public void setAttributes(AttributesImpl attributes) {
         this.attributes=attributes;
      }

      public int getAttributeCount() {
         return attributes.getLength();
      }

      /**
       * Local name, without any namespace prefix.
       */
      public String getAttributeName(int iIndex) {
         return attributes.getLocalName(iIndex);
      }

      public String getAttribute(String strName)
      {
        return attributes.getValue(strName);
      }
      public String getAttribute(int iIndex)
      {
        return attributes.getValue(iIndex);
      }

   } //class XMLNode

} //class OPD_SimpleParser
