package org.w3._2001.xmlschema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * An xs:unsignedInt kept apart from other numbers, so that inside an xs:anyType attribute value
 * it is written with xsi:type="xs:unsignedInt" and read back as this class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "unsignedInt", namespace = "http://www.w3.org/2001/XMLSchema")
public class UnsignedInt {
    @XmlValue
    protected long value;

    public UnsignedInt() {
    }

    public UnsignedInt(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
