package com.lordara.license.crypto.asn1;

/**
 * ASN.1 속성 클래스입니다. 속성은 다음과 같이 구성됩니다.
 * <PRE>
 * Attribute	::=	SEQUENCE {
 *		type		AttributeType,
 *		values  	SET OF AttributeValue }
 * AttributeType	::=	ObjectID
 * AttributeValue ::= 	ANY
 * </PRE>
 *
 */
public class Attribute
	implements ASN1Structure
{
	private ObjectID   attributeType;
	private ASN1[]   attributeValue;

	/**
	 * 기본 생성자
	 */
	public Attribute() {
	}

	/**
	 * ASN.1 객체를 지정하여 속성을 생성합니다.
	 * @param asn1			디코딩된 ASN.1 속성객체
 	 * @exception ASN1Exception  디코딩될 수 없을 경우 예외 발생
	 */
	public Attribute(ASN1 asn1) throws ASN1Exception {
		decode(asn1);
	}

	/**
	 * 속성목적과 속성값(배열)을 설정하여 속성을 생성합니다.
	 * @param attrType		속성목적
	 * @param attrValue		속성값(배열)
	 */
	public Attribute(ObjectID attrType, ASN1[] attrValue) {
		this.attributeType = attrType;
		this.attributeValue = attrValue;
	}

	/**
	 * 디코딩된 ASN.1 속성 객체로부터 속성목적과 속성값을 읽습니다.
 	 * @param asn1		디코딩된 ASN.1 속성객체 
  	 * @exception ASN1Exception  디코딩될 수 없을 경우 예외 발생
	 */
	public void decode(ASN1 asn1)
		throws ASN1Exception
	{
		// Expects a SEQUENCE of an ObjectID and a SET. A component of another type throws a
		// ClassCastException rather than an ASN1Exception.
		attributeType = (ObjectID)asn1.getComponentAt(0);

		SET set = (SET)asn1.getComponentAt(1);

		// Values are copied in SET order. An empty SET gives a zero-length array, not null.
		attributeValue = new ASN1[set.countComponents()];

		for(int i=0; i<set.countComponents(); i++) {
			attributeValue[i] = set.getComponentAt(i);
		}
	}
	
	/**
	 * 속성 객체가 속성목적과 속성값이 같은 동일한 속성객체인지를 판단합니다.
	 * 속성목적과 속성값이 같을 경우 true 를 반환하고, 그렇지 않으면 false 를 반환합니다.
	 * @param obj 비교할 속성 객체
	 * @return	같으면 true
	 */
	public boolean equals(Object obj) {
		
		if (!(obj instanceof Attribute))
			return false;
		
		Attribute attr = (Attribute)obj;
		
		if (!attributeType.equals(attr.attributeType))
			return false;
			
		// Values are compared by position, so the same values in a different order are not equal.
		if (attributeValue.length != attr.attributeValue.length)
			return false;
		
		for (int i = 0; i < attributeValue.length; i++)	{
			if (!attributeValue[i].equals(attr.attributeValue[i]))
				return false;
		}
		return true;
	}
	
	/**
	 * 속성목적을 반환합니다.
	 * @return	속성목적 ObjectID
	 */
	public ObjectID getType() {
		return this.attributeType;
	}

	/**
	 * 속성값을 반환합니다.
	 * @return	속성값 ASN1[]
	 */
	public ASN1[] getValue() {
		// Returns the internal array itself, so changes to its elements change this attribute.
		return this.attributeValue;
	}

	/**
	 * 속성을 ASN.1 객체로 반환합니다.
	 * @return	ASN.1 속성 객체
	 */
	public ASN1 toASN1() {
		SEQUENCE asn1 = new SEQUENCE();
		asn1.addComponent(this.attributeType);

		SET set = new SET();
		for(int i=0; i<attributeValue.length; i++) {
			set.addComponent(this.attributeValue[i]);
		}

		asn1.addComponent(set);
		return asn1;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.attributeType.getName() + " = ");

		try {
			for(int i=0; i<this.attributeValue.length; i++){
				buffer.append((new ASN1Info(this.attributeValue[i])).toString());
			}
		} catch(ASN1Exception e) {
			// toString cannot throw checked exceptions, so a value that cannot be printed surfaces
			// as a RuntimeException.
			throw new RuntimeException(e.toString());
		}

		return buffer.toString();
	}
}
