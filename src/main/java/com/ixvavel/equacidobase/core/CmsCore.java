/*
 * Builds a title-and-content Page from the XML document held by DatabaseMgr, chosen by a page key.
 * The key cause is special: its page is assembled from every alterazioni_group item whose key is
 * not nd, while any other key reads one cms page element. Failures are swallowed and give null.
 */
package com.ixvavel.equacidobase.core;

import com.ixvavel.equacidobase.database.DatabaseMgr;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CmsCore 
{
	private DatabaseMgr _database;	
	
	public CmsCore(DatabaseMgr database)
	{
		_database = database;
	}	
	
	/**
	 * pageKey must not be null, since equals is called on it outside the try; the result is null
	 * when no page matches or a query throws.
	 */
	public Page getPageByKey(String pageKey) {				
		Page res = null;			
		if(pageKey.equals("cause"))
		{
			try
			{
				String expression = "//alterazioni_group/item[@key!='nd']";
				
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				
				NodeList nodeList = (NodeList) xpath.evaluate(expression, _database.getXmlDocumentObject(), XPathConstants.NODESET);
			
				// An XPath node set is empty rather than null when nothing matches, so this still
				// yields a Page titled Cause with empty content.
				if (nodeList != null) {
					res = new Page();
					res.setTitle("Cause");
					
					String resContentStr ="";
					
					for(int i=0; i<nodeList.getLength(); i++)
					{
						Node currentNode = nodeList.item(i);
						
						String currentTitle = "";
						String currentContent = "";
						
						// An item missing title or description contributes an empty string there;
						// if one occurs several times, the last one wins.
						for(int j=0; j<currentNode.getChildNodes().getLength(); j++)
						{
							Node currentChildNode = currentNode.getChildNodes().item(j);
							if(currentChildNode.getNodeType() == Node.ELEMENT_NODE)
							{
								if(currentChildNode.getNodeName().equals("title"))
								{									
									currentTitle = currentChildNode.getTextContent();
								}
								else if(currentChildNode.getNodeName().equals("description"))
								{									
									currentContent = currentChildNode.getTextContent();
								}								
							}
						}
						
						// The line break tag goes only between items, so a single item gives one
						// heading and paragraph with no break.
						if(i>0)
						{
							resContentStr+="<br>";
						}
						
						resContentStr+=String.format("<h2 style='color: #049BCD;'><strong>%s</strong></h2><p>%s</p>", currentTitle, currentContent);
					}
					
					res.setContent(resContentStr);									
					
				}
			}
			catch (Exception ex) {
				ex.getMessage();
			}			
		}
		else
		{
			try
			{
				String expression = "//cms/page[@key='%s']";
				expression=String.format(expression, pageKey);
				
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				
				Node node = (Node) xpath.evaluate(expression, _database.getXmlDocumentObject(), XPathConstants.NODE);
			
				// A page element lacking title or content children leaves that field null.
				if (node != null) {
					if(node.getNodeType() == Node.ELEMENT_NODE)
					{
						res = new Page();

						for(int i=0; i<node.getChildNodes().getLength(); i++)
						{
							Node currentChildNode = node.getChildNodes().item(i);
							
							if(currentChildNode.getNodeType() == Node.ELEMENT_NODE)
							{
								if(currentChildNode.getNodeName().equals("title"))
								{									
									res.setTitle(currentChildNode.getTextContent());
								}
								else if(currentChildNode.getNodeName().equals("content"))
								{									
									res.setContent(currentChildNode.getTextContent());
								}								
							}							
						}
					}					
				}
			}
			catch (Exception ex) {
				ex.getMessage();
			}			
		}
		
		return res;
	}
	
	/**
	 * Plain holder; as an inner class it can only be created through a CmsCore instance.
	 */
	public class Page {
		String title;
		String content;
		
		public Page(){}
		
		public Page(String title, String content)
		{
			this.title= title;
			this.content= content;
		}
		
		public String getTitle() {
			return title;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getContent() {
			return content;
		}
		
		public void setContent(String content) {
			this.content = content;
		}
	}

}
