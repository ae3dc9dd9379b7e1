/*
 * Holds an expert's account and contact fields and can write some of them back into an XML file.
 * updateDataXml parses dataXmlFile into a DOM and overwrites the Name, Password, Zone and snils
 * entries with the matching non-null fields. It then serializes the tree in memory and overwrites
 * the file. dataXmlFile must be set before the call, and fields left null keep the values already
 * in the file.
 */
package com.welvono.consultant.objects;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.Data;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all nine fields, including
 * dataXmlFile.
 */
@Data
public class Expert {

    private String id;
    private String login;
    private String password;
    private String zone;
    private String description;
    private String phoneNumber;
    private String snils;
    private int expertRole;
    private File dataXmlFile;

    /**
     * Returns true once the file is rewritten, and false on parser setup, parse, I/O or transform
     * failure; a failure before the write leaves the file untouched.
     */
    public boolean updateDataXml() {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = documentBuilderFactory.newDocumentBuilder();
            // external entities are never resolved
            dBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document document = dBuilder.parse(dataXmlFile);

            // Only the first child node of the first Name element is changed, so an element with
            // no text child stays empty even when login is set.
            if (document.getDocumentElement().getElementsByTagName("Name").item(0).getFirstChild() != null) {
                if (login != null) {
                    document.getDocumentElement().getElementsByTagName("Name").item(0).getFirstChild().setNodeValue(login);
                }
            }
            if (document.getDocumentElement().getElementsByTagName("Password").item(0).getFirstChild() != null) {
                if (password != null) {
                    document.getDocumentElement().getElementsByTagName("Password").item(0).getFirstChild().setNodeValue(password);
                }
            }
            if (document.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild() != null) {
                if (zone != null) {
                    document.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild().setNodeValue(zone);
                }
            }
            // The snils entry is searched for among the children of the first Person element's
            // first child node, matching the tag name case-insensitively and stopping at the first
            // hit.
            if (document.getDocumentElement().getElementsByTagName("Person").getLength() > 0) {
                if (document.getDocumentElement().getElementsByTagName("Person").item(0).getFirstChild() != null) {
                    if (snils != null) {
                        NodeList children = document.getDocumentElement()
                                .getElementsByTagName("Person").item(0).getFirstChild().getChildNodes();
                        for (int i = 0; i < children.getLength(); i++) {
                            if (children.item(i).getNodeName().equalsIgnoreCase("snils")) {
                                children.item(i).setTextContent(snils);
                                break;
                            }
                        }
                    }
                }
            }
            // A transformer built without a stylesheet copies the DOM unchanged into the byte
            // buffer.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(document), new StreamResult(outputStream));
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the full
            // output.
            outputStream.close();
            FileUtils.writeByteArrayToFile(dataXmlFile, outputStream.toByteArray());

            return true;

        } catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
            return false;
        }
    }

}
