/*
 * Maps pH, pCO2 and HCO3 readings onto keyed records in the XML document held by DatabaseMgr,
 * using XPath queries. getResult turns each reading into a legend code through getCodeByType, then
 * EvalByCode finds the matching alterazione, flattens it into a map, and adds chart and group
 * data, including values computed by getCompensoAtteso. The constructor also reads each legend's
 * bounds into mMatrixRangeValues. Errors are logged or swallowed, so callers get empty or partial
 * results instead of exceptions.
 */
package com.ixvavel.equacidobase.core;

import android.util.Log;

import com.ixvavel.equacidobase.core.AppEnv.Consts;
import com.ixvavel.equacidobase.database.DatabaseMgr;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MatrixCore {
	private DatabaseMgr _database;	
	
	public MatrixCore(DatabaseMgr database)
	{
		_database = database;
		// Must be created before setMatrixRangeValues, whose setters write into it; _database must
		// already be set because every query reads it.
		mMatrixRangeValues = new MatrixRangeValues();
		setMatrixRangeValues();
	}
	
	/**
	 * Latest inputs stored by getResult; only getResult reads them.
	 */
	private float _ph;
	private float _pco2;
	private float _hco3;
	
	/**
	 * Filled once at construction; bounds stay strings as read from the XML and are null where no
	 * legend item was found.
	 */
	public MatrixRangeValues mMatrixRangeValues = null;
	
	public String getCodeByType(String type, float value)
	{
		String res = "";
		
		try
		{
			String expression = "//configs/legend/%s/item[@min<='%s' and @max >='%s']";
			expression=String.format(expression, type, value, value);
			
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			
			Node node = (Node) xpath.evaluate(expression, _database.getXmlDocumentObject(), XPathConstants.NODE);
		
			if (node != null) {
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					res = ((Element) node).getAttribute("key");	
				}
			}
		}
		catch (Exception ex) {
			ex.getMessage();
		}
		
		return res;
	}
		
	/**
	 * Each reading is coded independently; an unmatched one gives an empty code that is passed on
	 * unchanged.
	 */
	public Map<String,Object> getResult(float ph, float pco2, float hco3)
	{
		this._hco3 = hco3;
		this._pco2 = pco2;
		this._ph = ph;
		
		String phCode = getCodeByType(Consts.Type.ph, this._ph);
		String pco2Code = getCodeByType(Consts.Type.pco2, this._pco2);
		String hco3Code = getCodeByType(Consts.Type.hco3, this._hco3);
		
		return EvalByCode(phCode, pco2Code, hco3Code, this._ph, this._pco2, this._hco3); 
	}
	
	/**
	 * Element children of the matched alterazione go in first, then its attributes, so an
	 * attribute overwrites a child of the same name. chart_key and group_key from that map then
	 * select the chart image and the group; with no group, group_title, group_description and
	 * compenso_atteso are absent. An exception is logged and the map built so far returned.
	 */
	public Map<String,Object> EvalByCode(String phCode, String pco2Code, String hco3Code, float phValue, float pco2Value, float hco3Value)
	{
		Map<String,Object> res = new HashMap<String,Object>();
		
		XPathFactory xPathfactory = null;
		XPath xpath = null;
		
		try
		{
			xPathfactory = XPathFactory.newInstance();
			xpath = xPathfactory.newXPath();
			
			String expression = "//alterazioni/alterazione[(@ph='%s' or ph_02='%s') and @pco2='%s' and @hco3='%s']";
			expression=String.format(expression, phCode, phCode, pco2Code, hco3Code);
			
			Node node = (Node) xpath.evaluate(expression, _database.getXmlDocumentObject(), XPathConstants.NODE);
			
			// When no record fits the three codes, the record whose codes are all x is used
			// instead; if that is absent too the map stays empty.
			if (node == null) {
				expression = "//alterazioni/alterazione[(@ph='%s' or ph_02='%s') and @pco2='%s' and @hco3='%s']";
				expression=String.format(expression, "x", "x", "x", "x");
			
				node = (Node) xpath.evaluate(expression, _database.getXmlDocumentObject(), XPathConstants.NODE);
			}
			
			if (node != null) {
				
				for(int i=0; i<node.getChildNodes().getLength(); i++)
				{
					Node childNode = node.getChildNodes().item(i);
					if(childNode.getNodeType() == Node.ELEMENT_NODE)
					{
						String key = childNode.getNodeName();
						String value = childNode.getTextContent();
						res.put(key, value);
					}
				}
				for(int i=0; i<node.getAttributes().getLength(); i++)
				{
					String key = node.getAttributes().item(i).getNodeName();
					String value = node.getAttributes().item(i).getTextContent();
					res.put(key, value);	
				}
								
				String chart_key = (String) res.get(Consts.Matrix.chart_key);
				expression = "//charts/chart[@key='%s']/img";
				expression=String.format(expression, chart_key);
				
				Node chartNode = (Node) xpath.evaluate(expression, _database.getXmlDocumentObject(), XPathConstants.NODE);
											
				if (chartNode != null) {
					res.put(Consts.Matrix.chart_img, chartNode.getTextContent());
				}
								
				String group_keys = (String) res.get(Consts.Matrix.group_key);
				expression = "//alterazioni_group/item[@key='%s']";
				expression=String.format(expression, group_keys);
				
				Node groupNode = (Node) xpath.evaluate(expression, _database.getXmlDocumentObject(), XPathConstants.NODE);
				
				if (groupNode != null) {		
												
					for(int i=0; i<groupNode.getChildNodes().getLength(); i++)
					{
						Node childNode = groupNode.getChildNodes().item(i);
						
						if(childNode.getNodeType() == Node.ELEMENT_NODE)
						{
							String key = childNode.getNodeName();
							if(key.equals("title") || key.equals("description"))
							{
								String value = childNode.getTextContent();								
								res.put("group_" + key, value);
							}							
						}
					}
					
					Map<String, Map<String,String>> compenso_atteso = getCompensoAtteso(groupNode, phValue, pco2Value, hco3Value);
					res.put(Consts.Matrix.compenso_atteso, compenso_atteso);
				}				
			}
		}
		catch (Exception ex) {
			Log.e("", ex.getMessage());
		}
		
		return res;		
	}
	
	/**
	 * Reads input_value, ph_value, ph_sign and um from the group; gt accepts pH at or above
	 * ph_value, lt only strictly below, and any other sign returns an empty map. Each values
	 * element then gives an entry keyed by its key attribute, holding that key and the result with
	 * two decimals plus um. A missing attribute throws, is logged, and keeps the entries made so
	 * far.
	 */
	public Map<String, Map<String,String>> getCompensoAtteso(Node groupNode, float inputPhValue, float inputPco2Value, float inputHco3Value)
	{
		Map<String, Map<String,String>> res = new HashMap<String, Map<String,String>>();
		
		try
		{
			boolean mustEval = false;
			
			String input_value = groupNode.getAttributes().getNamedItem("input_value").getTextContent();			
			float ph_value = Float.parseFloat(groupNode.getAttributes().getNamedItem("ph_value").getTextContent());
			String ph_sign = groupNode.getAttributes().getNamedItem("ph_sign").getTextContent();
			String um = groupNode.getAttributes().getNamedItem("um").getTextContent();
			
			if(ph_sign.equals("gt"))
			{
				if(inputPhValue >= ph_value)
				{
					mustEval = true;
				}				
			}
			else if(ph_sign.equals("lt"))
			{
				if(inputPhValue < ph_value)
				{
					mustEval = true;
				}
			}
			
			if(mustEval)
			{
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				
				String group_keys = groupNode.getAttributes().getNamedItem("key").getTextContent();
				
				// Selects values under every item with this key, not only under groupNode.
				String expression = "//alterazioni_group/item[@key='%s']/values";
				expression=String.format(expression, group_keys);
				
				NodeList groupValuesNodeList = (NodeList) xpath.evaluate(expression, _database.getXmlDocumentObject(), XPathConstants.NODESET);
				
				if (groupValuesNodeList != null) {						
					for(int i=0; i<groupValuesNodeList.getLength(); i++)
					{
						Node node = groupValuesNodeList.item(i);
						
						if(node.getNodeType() == Node.ELEMENT_NODE)
						{
							float pco2 = Float.parseFloat(node.getAttributes().getNamedItem("pco2").getTextContent());
							float hco3 = Float.parseFloat(node.getAttributes().getNamedItem("hco3").getTextContent());
							float k = Float.parseFloat(node.getAttributes().getNamedItem("k").getTextContent());
							
							float value = 0f;
							
							if(input_value.equals("pco2"))
							{
								// pco2 40, hco3 24, k 1 and input pCO2 60 give 24 + (20 / 10) * 1
								// = 26.00, so k applies per 10 of pCO2 difference.
								value = hco3 + (((inputPco2Value - pco2) / 10f) * k);
							}
							else
							{
								// hco3 24, pco2 40, k 1.2 and input HCO3 14 give 40 + (-10) * 1.2
								// = 28.00, so k applies per single unit of HCO3 difference.
								value = pco2 + (((inputHco3Value - hco3) / 1f) * k);  
							}						
							
							String valueStrTruncated=String.format("%.2f",value);
							Map<String,String> currentResMap = new HashMap<String,String>();
							currentResMap.put("key", node.getAttributes().getNamedItem("key").getTextContent());
							currentResMap.put("value", valueStrTruncated + " " + um);
							
							// values elements sharing a key overwrite each other, the last in
							// document order remaining.
							res.put(node.getAttributes().getNamedItem("key").getTextContent(), currentResMap);
						}
					}											
				}
			}
		}
		catch (Exception ex) {
			Log.e("", ex.getMessage());
		}
		
		return res;		
	}
	
	/**
	 * Key -1 gives a legend's min attribute and key 1 its max; a failure stops the remaining
	 * setters.
	 */
	public void setMatrixRangeValues()
	{
		try
		{			
			mMatrixRangeValues.setPh_min(getMatrixRangeValueByTypeAndKey(Consts.Type.ph, "-1"));
			mMatrixRangeValues.setPh_max(getMatrixRangeValueByTypeAndKey(Consts.Type.ph, "1"));
			
			mMatrixRangeValues.setPco2_min(getMatrixRangeValueByTypeAndKey(Consts.Type.pco2, "-1"));
			mMatrixRangeValues.setPco2_max(getMatrixRangeValueByTypeAndKey(Consts.Type.pco2, "1"));
			
			mMatrixRangeValues.setHco3_min(getMatrixRangeValueByTypeAndKey(Consts.Type.hco3, "-1"));
			mMatrixRangeValues.setHco3_max(getMatrixRangeValueByTypeAndKey(Consts.Type.hco3, "1"));				
		}
		catch(Exception ex)
		{
			Log.e("setMatrixRangeValues()", ex.getMessage());
		}
	}
	
	/**
	 * Returns null when the item is missing, the key is neither -1 nor 1, or the query fails.
	 */
	public String getMatrixRangeValueByTypeAndKey(String type, String key)
	{
		String res = null;
		
		try
		{
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			
			String expression = "//configs/legend/%s/item[@key='%s']";
			expression=String.format(expression, type, key);
			
			Node node = (Node) xpath.evaluate(expression, _database.getXmlDocumentObject(), XPathConstants.NODE);
		
			if (node != null) {
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					if(key.equals("-1"))
					{
						res = node.getAttributes().getNamedItem("min").getTextContent();
					}
					else if(key.equals("1"))
					{
						res = node.getAttributes().getNamedItem("max").getTextContent();
					}						
				}
			}
		}
		catch (Exception ex) {
			Log.e("getMatrixRangeValueByTypeAndKey()", ex.getMessage());
		}
		
		return res;
	}	

	/**
	 * As an inner class it needs an enclosing MatrixCore to be created.
	 */
	public class MatrixRangeValues{
		String ph_min;
		String ph_max;
		String pco2_min;
		String pco2_max;
		String hco3_min;
		String hco3_max;
		
		public String getPh_min() {
			return ph_min;
		}
		public void setPh_min(String ph_min) {
			this.ph_min = ph_min;
		}
		public String getPh_max() {
			return ph_max;
		}
		public void setPh_max(String ph_max) {
			this.ph_max = ph_max;
		}
		public String getPco2_min() {
			return pco2_min;
		}
		public void setPco2_min(String pco2_min) {
			this.pco2_min = pco2_min;
		}
		public String getPco2_max() {
			return pco2_max;
		}
		public void setPco2_max(String pco2_max) {
			this.pco2_max = pco2_max;
		}
		public String getHco3_min() {
			return hco3_min;
		}
		public void setHco3_min(String hco3_min) {
			this.hco3_min = hco3_min;
		}
		public String getHco3_max() {
			return hco3_max;
		}
		public void setHco3_max(String hco3_max) {
			this.hco3_max = hco3_max;
		}
	}
}
