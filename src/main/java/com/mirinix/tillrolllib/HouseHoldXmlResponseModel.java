package com.mirinix.tillrolllib;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The household resource hh.raw: its URL-config Variables and its Individuals (answers and the
 * lists that reference them). Each part stays null when its element is absent.
 */
@Root(name = ApiConstants.PARAM_XML_GFK)
class HouseHoldXmlResponseModel {

    @Attribute(name = ApiConstants.PARAM_XML_GFK_TYPE, required = false)
    private String type;

    @Attribute(name = ApiConstants.PARAM_XML_GFK_VERSION, required = false)
    private String version;

    @ElementList(name = "Variables", required = false)
    private ArrayList<VariableResponseObject> variables;

    @Element(name = "Individuals", required = false)
    private IndividualsResponseObject individuals;

    public ArrayList<VariableResponseObject> getVariables() {
        return variables;
    }

    public IndividualsResponseObject getIndividuals() {
        return individuals;
    }
}
