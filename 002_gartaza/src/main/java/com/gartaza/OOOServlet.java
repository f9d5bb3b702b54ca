package com.gartaza;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Registration;
import lotus.domino.Session;
import lotus.domino.View;

import org.w3c.dom.Element;

public class OOOServlet extends HttpServlet {

    public static String userName = "UserName";
    public static String password = "Password";
    public static String message = "Message";
    public static String subject = "Subject";
    public static String oooEnable = "OOOEnable";
    public static String showHours = "ShowHours";
    public static String action = "Action";
    public static String daysOut = "DaysOut";
    public static String appendSubject = "AppendSubject";
    public static String appendSubjectDate = "AppendSubjectDate";
    public static String asdEnable = "ASDEnable";
    public static String macDevice = "MacDevice";
    public static String internetAddress = "InternetAddress";
    public static String startTimeYear = "StartTimeYear";
    public static String startTimeMonth = "StartTimeMonth";
    public static String startTimeDay = "StartTimeDay";
    public static String startTimeHour = "StartTimeHour";
    public static String startTimeMin = "StartTimeMin";
    public static String startTimeSec = "StartTimeSec";
    public static String endTimeYear = "EndTimeYear";
    public static String endTimeMonth = "EndTimeMonth";
    public static String endTimeDay = "EndTimeDay";
    public static String endTimeHour = "EndTimeHour";
    public static String endTimeMin = "EndTimeMin";
    public static String endTimeSec = "EndTimeSec";
    public static String okResult = "OK";
    public static String mqServletList = "MQ$OOOServletList";
    public static String mqOutOfOffice = "MQ$OutOfOffice";
        
    public static String servletVersionBanner = "OOO Manager : Servlet Program version 2.1";
    public static String programVersionBanner = "OOO Manager : Program version 2.1";
    public static String getRequest = "GetRequest";
        
    public static String notAllowedMessage = "You are not allowed to use this service.";

    public OOOServlet() {}

    public void init(ServletConfig config)
    {
        System.out.println(getClass().getName() + " initialized");
        System.out.println(servletVersionBanner);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
    {
        try
        {
            resp.setContentType("text/html;charset=utf-8");
            PrintWriter writer = resp.getWriter();
            System.getProperty("os.name");
            System.getProperty("os.version");
            System.getProperty("os.arch");
            String domUserName="";
            try
            {
                Session session;
                NotesThread.sinitThread();
                session = NotesFactory.createSession((String)null, req);
                domUserName = session.getUserName();
                session.recycle();
                NotesThread.stermThread();
            }
            catch(NotesException notesexception)
            {
                writer.println("Error ID:" + notesexception.id + " - " + notesexception.text);
            }
            String userAgent = null;
            int iphone = 0;
            int android = 0;
            Enumeration hnames = req.getHeaderNames();
            while (hnames.hasMoreElements()) {
                userAgent = (String)hnames.nextElement();
                if (userAgent.compareToIgnoreCase("User-Agent") == 0) {
                    if (req.getHeader(userAgent).toLowerCase().indexOf("iphone") != -1) {
                        iphone = 1;
                        android = 1;
                    } else if (req.getHeader(userAgent).toLowerCase().indexOf("android") != -1) {
                        android = 1;
                    }
                    break;
                }
            }
            try {
                String mqInfo = fetchMqList();
                File tempFile = File.createTempFile(
                    (android == 0) ? "ND_REQUEST_OOO_" : "ND_REQUEST_MOBILE_OOO_", ".xml");
                tempFile.deleteOnExit();
 
                buildMqXml(tempFile.getPath(), mqInfo, domUserName);
                String mqResult = sendAddinMessage(mqInfo, tempFile.getPath());
                releaseMq(mqInfo);
                writer.println(mqResult);
            } catch (OooException oooException) {
                writer.println("Error:" + oooException.message);
            }
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp)
    {
        try
        {
            resp.setContentType("text/html;charset=utf-8");
            PrintWriter writer = resp.getWriter();
            String message = handleForm(req, resp);
            writer.println(message);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    public String handleForm(HttpServletRequest req, HttpServletResponse resp)
    {
        String xmlMessage = "";
        try
        {
            String inUserName = "";
            String inPassword = "";
            String inMessage = "";
            String inSubject = "";
            String inOOOEnable = "";
            String inShowHours = "";
            String inAction="";
            String inDaysOut="";
            String inAppendSubject = "";
            String inAppendSubjectDate = "";
            String inASDEnable = "";
            String inMacDevice = "";
            String inInternetAddress = "";
            String inStartTimeYear="";
            String inStartTimeMonth="";
            String inStartTimeDay="";
            String inStartTimeHour="";
            String inStartTimeMin="";
            String inStartTimeSec="";
            String inEndTimeYear="";
            String inEndTimeMonth="";
            String inEndTimeDay="";
            String inEndTimeHour="";
            String inEndTimeMin="";
            String inEndTimeSec="";
            String paramName=null;
            String[] paramValue;
            Enumeration params = req.getParameterNames();
            while (params.hasMoreElements()) {
                paramName = (String)params.nextElement();
                paramValue = req.getParameterValues(paramName);
                if (paramValue.length == 1) {
                    if (paramName.compareToIgnoreCase(userName) == 0) {
                        inUserName = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(password) == 0) {
                        inPassword = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(message) == 0) {
                        inMessage = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(oooEnable) == 0) {
                        inOOOEnable = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(subject) == 0) {
                        inSubject = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(startTimeYear) == 0) {
                        inStartTimeYear = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(startTimeMonth) == 0) {
                        inStartTimeMonth = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(startTimeDay) == 0) {
                        inStartTimeDay = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(startTimeHour) == 0) {
                        inStartTimeHour = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(startTimeMin) == 0) {
                        inStartTimeMin = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(startTimeSec) == 0) {
                        inStartTimeSec = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(endTimeYear) == 0) {
                        inEndTimeYear = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(endTimeMonth) == 0) {
                        inEndTimeMonth = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(endTimeDay) == 0) {
                        inEndTimeDay = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(endTimeHour) == 0) {
                        inEndTimeHour = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(endTimeMin) == 0) {
                        inEndTimeMin = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(endTimeSec) == 0) {
                        inEndTimeSec = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(showHours) == 0) {
                        inShowHours = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(action) == 0) {
                        inAction = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(daysOut) == 0) {
                        inDaysOut = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(appendSubject) == 0) {
                        inAppendSubject = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(appendSubjectDate) == 0) {
                        inAppendSubjectDate = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(asdEnable) == 0) {
                        inASDEnable = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(macDevice) == 0) {
                        inMacDevice = paramValue[0];
                    } else if (paramName.compareToIgnoreCase(internetAddress) == 0) {
                        inInternetAddress = paramValue[0];
                    }
                }
            }
            if (inAction.compareTo("1") != 0 && inAction.compareTo("2") != 0) {
                xmlMessage = "Invalid Parameter";
            } else {
                Vector allow_list=new Vector();
                Vector deny_list=new Vector();
                NotesThread.sinitThread();
                Session session = NotesFactory.createSession();
                Session ooouser = NotesFactory.createSession((String)null, toUtf8(inUserName), toUtf8(inPassword));
                Database db = session.getDbDirectory(null).openDatabase("OOO");
                View view = db.getView("(Setup Doc)");
                Document doc=view.getFirstDocument();
                Document tmpdoc;
                while (doc!=null) {
                    tmpdoc=view.getNextDocument(doc);
                    if (doc.getItemValueString("Server").compareTo(session.getUserName())==0)
                    {
                        Vector items=doc.getItemValue("AllowList");
                        for(int ix=0;ix<items.size();++ix)
                            allow_list.add((String)items.elementAt(ix));
                        items=doc.getItemValue("DenyList");
                        for(int ix=0;ix<items.size();++ix)
                            deny_list.add((String)items.elementAt(ix));
                    }
                    doc.recycle();
                    doc=tmpdoc;
                }
                Database dbfordoc = ooouser.getDbDirectory(null).openDatabase("names");
                Document formulaDoc = dbfordoc.createDocument();
                Vector vformula;
                String formula;
                int ix;
                if (deny_list.size()>0) {
                    formula="nlist := ";
                    for(ix=0;ix<deny_list.size();++ix) {
                        if (ix==0) formula=formula+ "\"" + (String)deny_list.get(ix) + "\"";
                        else formula=formula+ ":\""+((String)deny_list.get(ix)) + "\"";
                    }
                    formula += ";temp := \"\";@For(n := 1; n <= @Elements(nlist); n := n + 1;@If(@LowerCase(nlist[n])=@LowerCase(@UserNamesList);temp := nlist[n];temp));temp";
                    vformula = ooouser.evaluate(formula,formulaDoc);
                    for (ix = 0; ix < vformula.size (); ++ ix) {
                        if (((String) vformula.get (ix)).length () > 0) {
                            xmlMessage=notAllowedMessage;
                        }
                    }
                }
                if(xmlMessage.length()==0 && allow_list.size()>0) {
                    xmlMessage=notAllowedMessage;
                    formula="nlist := ";
                    for(ix=0;ix<allow_list.size();++ix) {
                        if (ix==0) formula=formula+ "\"" + (String)allow_list.get(ix) + "\"";
                        else formula=formula+ ":\""+((String)allow_list.get(ix)) + "\"";
                    }
                    formula += ";temp := \"\";@For(n := 1; n <= @Elements(nlist); n := n + 1;@If(@LowerCase(nlist[n])=@LowerCase(@UserNamesList);temp := nlist[n];temp));temp";
                    vformula = ooouser.evaluate(formula,formulaDoc);
                    for (ix = 0; ix < vformula.size(); ++ ix) {
                        if (((String) vformula.get(ix)).length() > 0) {
                            xmlMessage="";
                        }
                    }
                }
                if (xmlMessage.length()==0) {
                    Registration reg = ooouser.createRegistration();
                    reg.setRegistrationServer(session.getUserName());
                    StringBuffer dommail_server = new StringBuffer();
                    StringBuffer dommail_file = new StringBuffer();
                    StringBuffer dommail_domain = new StringBuffer();
                    StringBuffer dommail_forwardingaddress = new StringBuffer();
                    Vector user_groups = new Vector();
                    reg.getUserInfo(toUtf8(inUserName), dommail_server, dommail_file, dommail_domain, dommail_forwardingaddress, user_groups);
                    if (dommail_file.length()==0) {
                        xmlMessage="Cannot locate user mail file";
                    } else {
                        String mqInfo = fetchMqList();
                        File tempFile = File.createTempFile("ND_OOO_", ".xml");
                        tempFile.deleteOnExit();
                        xmlMessage = buildOooXml(inAction, tempFile.getPath(),
                            (inPassword.length()==0)?toUtf8(inUserName):ooouser.getUserName(),
                            toUtf8(inMessage), toUtf8(inSubject), inShowHours, inStartTimeYear, inStartTimeMonth, inStartTimeDay, inStartTimeHour, inStartTimeMin, inStartTimeSec, inEndTimeYear, inEndTimeMonth, inEndTimeDay, inEndTimeHour, inEndTimeMin, inEndTimeSec, toUtf8(inOOOEnable), dommail_server.toString(), dommail_file.toString(),
                            toUtf8(inDaysOut), toUtf8(inAppendSubject), toUtf8(inAppendSubjectDate), toUtf8(inASDEnable), mqInfo, inMacDevice, inInternetAddress);
                        xmlMessage = sendAddinRequest(mqInfo, tempFile.getPath(), inAction);
                        releaseMq(mqInfo);
                        tempFile.deleteOnExit();
                    }
                } else {
                    System.out.println("OOO Manager : " + ooouser.getUserName() + " is not allowed to use this service.");
                }

                ooouser.recycle();
                session.recycle();
                NotesThread.stermThread();
            }
        }
        catch(NotesException notesexception)
        {
            xmlMessage="Error ID:" + notesexception.id + " - " + notesexception.text;
            NotesThread.stermThread();
        }
        catch(OooException oooException)
        {
            xmlMessage="Error:" + oooException.message;
            NotesThread.stermThread();
        }
        catch(IOException ioException)
        {
            xmlMessage="Error:" + ioException.getMessage();
            NotesThread.stermThread();
        }
        return xmlMessage;
    }

    public String buildOooXml(String action, String fileSpec, String mailOwner,
        String message, String subject,
        String showHours,
        String startTimeYear, String startTimeMonth, String startTimeDay, String startTimeHour, String startTimeMin, String startTimeSec,
        String endTimeYear, String endTimeMonth, String endTimeDay, String endTimeHour, String endTimeMin, String endTimeSec,
        String oooEnable, String dommail_server, String dommail_file, String daysOut, String appendSubject, String appendSubjectDate, String asdEnable, String mqInfo,
        String deviceInfo, String internetAddress) throws OooException {
        String result = "";
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            org.w3c.dom.Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("OOOObject");
            doc.appendChild(rootElement);
            // user element
            Element user = doc.createElement("Username");
            user.setAttribute("Message",message);
            user.setAttribute("Subject",subject);
            user.setAttribute("OOOEnable",oooEnable);
            user.setAttribute("MQName",mqInfo);
            user.setAttribute("MailServer",dommail_server);
            user.setAttribute("MailBox",dommail_file);
            user.setAttribute("Action",action);
            user.setAttribute("DaysOut",daysOut);
            user.setAttribute("AppendSubject",appendSubject);
            user.setAttribute("AppendSubjectDate",appendSubjectDate);
            user.setAttribute("ASDEnable",asdEnable);
            user.setAttribute("IsIphone",deviceInfo);
            user.setAttribute("InternetAddress",internetAddress);
            if (action.compareTo("2")==0) {
                user.setAttribute("StartTimeYear",startTimeYear);
                user.setAttribute("StartTimeMonth",startTimeMonth);
                user.setAttribute("StartTimeDay",startTimeDay);
                user.setAttribute("StartTimeHour",startTimeHour);
                user.setAttribute("StartTimeMin",startTimeMin);
                user.setAttribute("StartTimeSec",startTimeSec);
                user.setAttribute("EndTimeYear",endTimeYear);
                user.setAttribute("EndTimeMonth",endTimeMonth);
                user.setAttribute("EndTimeDay",endTimeDay);
                user.setAttribute("EndTimeHour",endTimeHour);
                user.setAttribute("EndTimeMin",endTimeMin);
                user.setAttribute("EndTimeSec",endTimeSec);
                user.setAttribute("ShowHours",showHours);
            }
            rootElement.appendChild(user);

            // mail owner as element text
            user.appendChild(doc.createTextNode(mailOwner));
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT,"yes");
            transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
            StringWriter writer = new StringWriter();
            StreamResult resultStream = new StreamResult(writer);
            transformer.transform(new DOMSource(doc), resultStream);
            result = writer.toString();
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                 new FileOutputStream(fileSpec), "UTF8"));
            out.write(result);
            out.close();
        } catch (Exception exc) {
            throw new OooException("Cannot construct XML message.");
        }
        return result;
    }

    public String buildMqXml(String fileSpec, String mqInfo, String mailOwner) throws OooException {
        String result = "";
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            org.w3c.dom.Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("OOOObject");
            doc.appendChild(rootElement);
            // user element
            Element user = doc.createElement("Username");
            user.setAttribute("MQName",mqInfo);
            rootElement.appendChild(user);
            // mail owner as element text
            user.appendChild(doc.createTextNode(mailOwner));
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT,"yes");
            transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
            StringWriter writer = new StringWriter();
            StreamResult resultStream = new StreamResult(writer);
            transformer.transform(new DOMSource(doc), resultStream);
            result = writer.toString();
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                 new FileOutputStream(fileSpec), "UTF8"));
            out.write(result);
            out.close();
        } catch (Exception exc) {
            throw new OooException("Cannot construct XML message.");
        }
        return result;
    }

    public String toUtf8(String source) {
        String result = "";
        try {
            result = new String(source.getBytes("ISO-8859-1"), "UTF-8");
        } catch(UnsupportedEncodingException exc) {}
        return result;
    }

    public String fetchMqList() {
        String result = "";
        try {
            MessageQueue mq = new MessageQueue();
            StringBuffer mqData = new StringBuffer();
            int mqResult = mq.open(mqServletList);
            if (mqResult != 0) { // open mq
                throw new OooException("Cannot open mq.");
            } else { // read from mq
                mqResult = mq.read(mqData);
                if (mqResult != 0) {
                    mq.close(); // close mq
                    throw new OooException("Too many connection.");
                } else {
                    result = mqData.toString();
                }
            }
            mq.close(); // close mq
        } catch(Exception exc) {}
        return result;
    }

    public String releaseMq(String mqInfo) {
        String result = "";
        try {
            MessageQueue mq = new MessageQueue();
            StringBuffer mqData = new StringBuffer();
            int mqResult = mq.open(mqServletList);
            if (mqResult != 0) { // open mq
                throw new OooException("Cannot open mq.");
            } else { // write to mq
                mqResult = mq.write(mqInfo);
                if (mqResult != 0) {
                    mq.close(); // close mq
                    throw new OooException("Cannot re-use mq.");
                }
            }
            mq.close(); // close mq
        } catch(Exception exc) {}
        return result;
    }

    public String sendAddinRequest(String mqInfo, String fileSpec, String action) {
        String result = "Unknown Error";
        try {
            MessageQueue mqOOO = new MessageQueue();
            MessageQueue mqInfo2 = new MessageQueue();
            StringBuffer mqData = new StringBuffer();
            int mqResult = mqOOO.open(mqOutOfOffice);
            if (mqResult != 0) { // open mq
                throw new OooException("Cannot connect to addin task.");
            } else { // create the replyto mq
                mqResult = mqInfo2.create(mqInfo,true);
                if (mqResult != 0) {
                    mqOOO.close(); // close mq
                    throw new OooException("Cannot create mq.");
                } else { // write to mq
                    mqResult = mqOOO.write(fileSpec);
                    if (mqResult != 0) {
                        mqOOO.close(); // close mq
                        mqInfo2.close(); // close mq
                        throw new OooException("Cannot send message to addin.");
                    } else { // read from mq
                        mqResult = mqInfo2.receive(mqData,10000);
                        if (mqResult == 1119) { // response timeout
                            mqOOO.close(); // close mq
                            mqInfo2.close(); // close mq
                            throw new OooException("Connection time out.");
                        } else {
                            if (mqResult != 0) { // any other error code
                                mqOOO.close(); // close mq
                                mqInfo2.close(); // close mq
                                throw new OooException(""+mqResult);
                            }
                            result = mqData.toString();
                            if ((result.compareTo(okResult) == 0) && (action.compareTo("1") == 0)) {
                                // read xml message from fileSpec
                                mqData = new StringBuffer();
                                FileInputStream fis = new FileInputStream(fileSpec);
                                InputStreamReader isr = new InputStreamReader(fis, "UTF8");
                                Reader in = new BufferedReader(isr);
                                int ch;
                                while ((ch = in.read()) > -1) {
                                    mqData.append((char)ch);
                                }
                                in.close();
                                result = mqData.toString();
                            }
                        }
                    }
                }
            }
            mqOOO.close(); // close mq
            mqInfo2.close(); // close mq
        } catch(Exception exc) {
            result=exc.getMessage();
        }
        return result;
    }

    public String sendAddinMessage(String mqInfo, String fileSpec) {
        String result = "Unknown Error";
        try {
            MessageQueue mqOOO = new MessageQueue();
            MessageQueue mqInfo2 = new MessageQueue();
            StringBuffer mqData = new StringBuffer();
            int mqResult = mqOOO.open(mqOutOfOffice);
            if (mqResult != 0) { // open mq
                throw new OooException("Cannot connect to addin task.");
            } else { // create the replyto mq
                mqResult = mqInfo2.create(mqInfo,true);
                if (mqResult != 0) {
                    mqOOO.close(); // close mq
                    throw new OooException("Cannot create mq.");
                } else { // write to mq
                    mqResult = mqOOO.write(fileSpec);
                    if (mqResult != 0) {
                        mqOOO.close(); // close mq
                        mqInfo2.close(); // close mq
                        throw new OooException("Cannot send message to addin.");
                    } else { // read from mq
                        mqResult = mqInfo2.receive(mqData,10000);
                        if (mqResult == 1119) { // response timeout
                            mqOOO.close(); // close mq
                            mqInfo2.close(); // close mq
                            throw new OooException("Connection time out.");
                        } else {
                            if (mqResult != 0) { // any other error code
                                mqOOO.close(); // close mq
                                mqInfo2.close(); // close mq
                                throw new OooException(""+mqResult);
                            }
                            result = mqData.toString();
                            if (result.compareTo(okResult) == 0) {
                                // read xml message from fileSpec
                                mqData = new StringBuffer();
                                FileInputStream fis = new FileInputStream(fileSpec);
                                InputStreamReader isr = new InputStreamReader(fis, "UTF8");
                                Reader in = new BufferedReader(isr);
                                int ch;
                                while ((ch = in.read()) > -1) {
                                    mqData.append((char)ch);
                                }
                                in.close();
                                result = mqData.toString();
                            }
                        }
                    }
                }
            }
            mqOOO.close(); // close mq
            mqInfo2.close(); // close mq
        } catch(Exception exc) {
            result=exc.getMessage();
        }
        return result;
    }

    public void destroy()
    {
        System.out.println(getClass().getName() + " destroyed");
    }
}
