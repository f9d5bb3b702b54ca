/*
 * Serves a web front end for a mail user's out-of-office settings by handing each request to a
 * separate task over named message queues. A GET reads the caller's name from a Notes session
 * built on the request, writes a small login XML file and returns the task's answer. A POST parses
 * form parameters, checks the caller against allow and deny lists held in setup documents of the
 * OOO database, finds the caller's mail file and writes an OOO XML file. Each exchange borrows a
 * reply-queue name from a pool queue, sends only the temp file's path to the task queue, waits for
 * a reply on the borrowed queue, returns the name to the pool and deletes the file. An OK reply
 * makes the code read the file back as the response. Notes calls sit between
 * NotesThread.sinitThread and stermThread on the same thread, and handleForm with its own builders
 * and queue helpers follows the same POST path using a second set of name constants.
 */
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
import java.net.URLEncoder;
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
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Registration;
import lotus.domino.Session;
import lotus.domino.View;

import org.w3c.dom.Element;

public class OOOServlet extends HttpServlet {
	/**
	 * Form parameter names that processRequest matches, compared case-insensitively, so "username"
	 * or "USERNAME" also match; a parameter sent with more than one value is skipped there instead
	 * of matched.
	 */
	public static String userNameKey = "UserName";
	public static String passwordKey = "Password";
	public static String messageKey = "Message";

	public static String subjectKey = "Subject";
	public static String oooEnableKey = "OOOEnable";
	public static String showHoursKey = "ShowHours";
	public static String actionKey = "Action";
	public static String daysOutKey = "DaysOut";
	public static String appendSubjectKey = "AppendSubject";
	public static String appendSubjectDateKey = "AppendSubjectDate";
	public static String asdEnableKey = "ASDEnable";
	public static String macDeviceKey = "MacDevice";
	public static String androidDeviceKey = "AndroidDevice";
	public static String internetAddressKey = "InternetAddress";
	public static String startTimeYearKey = "StartTimeYear";
	public static String startTimeMonthKey = "StartTimeMonth";
	public static String startTimeDayKey = "StartTimeDay";
	public static String startTimeHourKey = "StartTimeHour";
	public static String startTimeMinKey = "StartTimeMin";
	public static String startTimeSecKey = "StartTimeSec";
	public static String endTimeYearKey = "EndTimeYear";
	public static String endTimeMonthKey = "EndTimeMonth";
	public static String endTimeDayKey = "EndTimeDay";
	public static String endTimeHourKey = "EndTimeHour";
	public static String endTimeMinKey = "EndTimeMin";
	public static String endTimeSecKey = "EndTimeSec";
	
	/**
	 * Exact reply text, compared case-sensitively, that makes the send methods read the request
	 * file back and return its contents instead of the reply text.
	 */
	public static String okResult = "OK";
	/**
	 * Pool queue of reply-queue names: readMqList takes one name out with receive and releaseMq
	 * puts it back with send, so each request has its own return queue while it holds the name. It
	 * has the same string value as mqServletList, so both method families draw on the same pool.
	 */
	public static String mqListName = "MQ$OOOServletList";
	/**
	 * Queue of the task that processes requests; the send methods that use it pass it only a file
	 * path, never the XML text itself.
	 */
	public static String mqOutOfOfficeName = "MQ$OutOfOffice";
	public static String servletVersionLabel = "OOO Manager : Servlet Program version 2.3.1";
	public static String programVersionLabel = "OOO Manager : Program version 2.3.1";
	public static String getRequestAction = "GetRequest";
	/**
	 * Returned as the whole response when the deny or allow check refuses the caller; the checks
	 * also treat it as a flag, since an empty response string means the caller is still allowed.
	 */
	public static String notAllowedMessage = "You are not allowed to use this service.";

    /**
     * Parameter-name constants read by handleForm, matched case-insensitively like the first set;
     * this set has no Android device name, so handleForm never reads that parameter.
     */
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
    /**
     * Queue names used by fetchMqList and sendAddinMessage; the strings equal mqListName and
     * mqOutOfOfficeName, so both families reach the same queues.
     */
    public static String mqServletList = "MQ$OOOServletList";
    public static String mqOutOfOffice = "MQ$OutOfOffice";
        
    public static String servletVersionBanner = "OOO Manager : Servlet Program version 2.1";
    public static String programVersionBanner = "OOO Manager : Program version 2.1";
    public static String getRequest = "GetRequest";
        
    public OOOServlet() {}

	@Override
	public void init(ServletConfig config) {
		  System.out.println(this.getClass().getName() + " initialized");
		System.out.println(servletVersionLabel);
	}

	/**
	 * Answers a GET by asking the task for login data of the authenticated caller. The Notes
	 * session built from the request is used only to read the caller's name and is released before
	 * any queue work. A name that is empty or exactly "Anonymous" falls through to a 401 with a
	 * Basic challenge so the browser asks for credentials; every other outcome, error text
	 * included, is printed into the body.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		String mqName = "";
		int isIphone = 0;
		int isAndroid = 0;
		int isIos = 0;
		String fileRequest = "";
		String selectedServer = "";
		String selectAll = "";
		
		try {
			// Setting the encoding before getWriter is what makes the writer encode UTF-8; the
			// later setContentType call comes after the writer exists and cannot change its
			// encoding.
			response.setCharacterEncoding("utf-8");
			PrintWriter out = response.getWriter();
			try {
				// sinitThread attaches this thread to Notes and must be paired with stermThread on
				// the same thread; here the pair wraps only the name lookup.
				NotesThread.sinitThread();
				Session s = NotesFactory.createSession(null, request);
				String userName = s.getUserName(); 
				String userNameAbbreviated = s.createName(userName).getAbbreviated();
				s.recycle();
				NotesThread.stermThread();
				
				// The comparison is exact and case-sensitive, so only the literal "Anonymous"
				// counts as unauthenticated.
				if (userName.length() > 0 && userName.compareTo("Anonymous")!=0)
				{
					
					response.setContentType("text/html;charset=utf-8");

					
					String servletDomain = "";
					// Example: on server "srv", servlet path "/servlet/OOO" gives "srv", while
					// another path such as "/x/ooo" gives "srv/x/ooo". The value travels to the
					// task as the LoginServer attribute.
					if (request.getServletPath().compareTo("/servlet/OOO")==0)
					{
						servletDomain = request.getServerName();
					}
					else
					{
						servletDomain = request.getServerName() + request.getServletPath();
					}
					
					   // Scans every header name case-insensitively for User-Agent; an agent
					   // string holding "iphone" wins over one that also holds "android", and
					   // either match switches the temp-file prefix to the mobile one.
					   Enumeration headerNames = request.getHeaderNames();
					   while (headerNames.hasMoreElements()) {
						   
						  String headerName = (String)headerNames.nextElement();

							
						   if (headerName.compareToIgnoreCase("User-Agent")==0)
						   {
							   
							   if (request.getHeader(headerName).toLowerCase().indexOf("iphone")!=-1)
							   {
								   isIphone = 1;
								   fileRequest = "ND_REQUEST_MOBILE_OOO_";
							   }
							   else if (request.getHeader(headerName).toLowerCase().indexOf("android")!=-1)
							   {
								   isAndroid = 1;
								   fileRequest = "ND_REQUEST_MOBILE_OOO_";
							   }
							   
						   }
						  
					   }
					   // A query string containing "installation_ios" anywhere, in any case,
					   // overrides any prefix chosen from the user agent.
					   if (request.getQueryString() != null && request.getQueryString().toLowerCase().indexOf("installation_ios")!=-1)
					   {
						   isIos = 1;
						   fileRequest = "ND_REQUEST_INSTALL_IOS_OOO_"; 
					   }
					   
					try
					{
						// The reply-queue name is taken before the file is written, because the
						// same name goes into the XML and to sendAddinRequestWithFile; a
						// QueueException here ends the request with "Error:" and its reason.
						mqName = readMqList();
						
						// Desktop requests with no matching agent or query fall back to the plain
						// request prefix.
						if (fileRequest.length()==0)
						{
							fileRequest = "ND_REQUEST_OOO_";
						}
				       // Create temp file.
				       File temp = File.createTempFile(fileRequest, ".xml");
				 
					   // Because createLoginXml takes message before userName, the full user name
					   // becomes the element text and the abbreviated name becomes the LoginName
					   // attribute.
					   createLoginXml(temp.getPath(), mqName, userName, userNameAbbreviated, servletDomain);
					   // Only the path crosses the queue, so the file must stay in place until the
					   // reply is read; on OK its rewritten contents come back, otherwise the
					   // reply text or an error message.
					   String resultString = sendAddinRequestWithFile(mqName, temp.getPath());
					   // The name goes back to the pool before the file is deleted; releaseMq
					   // drops its own failures, so a name that cannot be returned is not reported
					   // here.
					   releaseMq(mqName);
					   temp.delete();
					   out.println(resultString);
					   return;
					}
					catch(QueueException e)
					{
						out.println("Error:" + e.reason);
						return;
					}				   
					
				}
				
				// Reached only for an empty or "Anonymous" name, since the other branch always
				// returns.
				response.setHeader("WWW-Authenticate", "Basic realm=\"Authorisation for OOO servlet\"");
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "");
			} catch (NotesException e) {
				
				// Notes failures are shown as id and text in the body without changing the status
				// code.
				out.println("Error ID:" + e.id + " - " + e.text);
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

	}
	
		
	/**
	 * Delegates to processRequest and prints its string; the content type is set before getWriter
	 * so the writer uses UTF-8. Refusals and errors are also sent as the body with the default
	 * status.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			
			
			response.setContentType("text/html;charset=utf-8");
			PrintWriter out = response.getWriter();
			out.println(processRequest(request, response));

		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Handles a POST: collects single-valued parameters, accepts only Action "1" or "2", opens the
	 * caller's session, applies the deny list then the allow list, looks up the caller's mail file
	 * and passes an XML request to the task. Returns the task's answer, notAllowedMessage, "Cannot
	 * locate user mail file", "Invalid Parameter" or an "Error..." string; checked Notes, queue
	 * and I/O failures are turned into text instead of being thrown.
	 */
	public String processRequest(HttpServletRequest request,
			HttpServletResponse response) {

		String strResponse = "";
		
		try {
			String oooAction = "";
			
			String showHours = "";
			String oooEnable = "";

			String message = "";
			String subject = "";
			String userName = "";
			String password = "";
			Vector<String> allowList = new Vector<String>();
			Vector<String> denyList = new Vector<String>();
		    String startTimeYear = "";
		    String startTimeMonth = "";
		    String startTimeDay = "";
		    String startTimeHour = "";
		    String startTimeMin = "";
		    String startTimeSec = "";

		    String endTimeYear = "";
		    String endTimeMonth = "";
		    String endTimeDay = "";
		    String endTimeHour = "";
		    String endTimeMin = "";
		    String endTimeSec = "";

		    String daysOut = "";	
	 		String appendSubject = "";
	 		String appendSubjectDate = "";
	 		String asdEnable = "";
	 		String macDevice = "";
	 		String androidDevice = "";
	 		String internetAddress = "";
	 		
			Enumeration parmNames = request.getParameterNames();
			   while (parmNames.hasMoreElements()) {
			      String parmName = (String)parmNames.nextElement();
			      String[] lst = request.getParameterValues(parmName);
			      // A parameter with more than one value is skipped entirely, so a repeated
			      // UserName leaves userName empty.
			      if (lst.length == 1)
			      {

			    	  // The first matching name wins and unknown names are ignored.
			    	  if (parmName.compareToIgnoreCase(userNameKey)==0)
			    	  {
			    		  userName = lst[0];
			    	  }
			    	  else if (parmName.compareToIgnoreCase(passwordKey)==0)
					  {
						  password = lst[0];
					  }
					  else if (parmName.compareToIgnoreCase(messageKey)==0)
					  {
						  message = lst[0];
					  }
			    	  else if (parmName.compareToIgnoreCase(oooEnableKey)==0)
					  {
						  oooEnable = lst[0];
					  }
					  else if (parmName.compareToIgnoreCase(subjectKey)==0)
					  {
						  subject = lst[0];
					  }
					  else if (parmName.compareToIgnoreCase(startTimeYearKey)==0)
				      {
				 		   startTimeYear = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(startTimeMonthKey)==0)
					  {
				 		   startTimeMonth = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(startTimeDayKey)==0)
				      {
				 		   startTimeDay = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(startTimeHourKey)==0)
				      {
				 		   startTimeHour = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(startTimeMinKey)==0)
				      {
				 		   startTimeMin = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(startTimeSecKey)==0)
				      {
				 		   startTimeSec = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(endTimeYearKey)==0)
				      {
				 		   endTimeYear = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(endTimeMonthKey)==0)
					  {
				 		   endTimeMonth = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(endTimeDayKey)==0)
				      {
				 		   endTimeDay = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(endTimeHourKey)==0)
				      {
				 		   endTimeHour = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(endTimeMinKey)==0)
				      {
				 		   endTimeMin = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(endTimeSecKey)==0)
				      {
				 		   endTimeSec = lst[0];
				      }
				      else if (parmName.compareToIgnoreCase(showHoursKey)==0)
				      {
				 		   showHours = lst[0];
				      }
				      else if (parmName.compareToIgnoreCase(actionKey)==0)
				      {
				 		   oooAction = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(daysOutKey)==0)
				      {
				 		   daysOut = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(appendSubjectKey)==0)
				      {
				 		   appendSubject = lst[0];
				      }
					  else if (parmName.compareToIgnoreCase(appendSubjectDateKey)==0)
				      {
				 		   appendSubjectDate = lst[0];
				      }
					  else  if (parmName.compareToIgnoreCase(asdEnableKey)==0)
				      {
				 		   asdEnable = lst[0];
				      }
					  else  if (parmName.compareToIgnoreCase(macDeviceKey)==0)
				      {
				 		   macDevice = lst[0];
				      }
					  else  if (parmName.compareToIgnoreCase(androidDeviceKey)==0)
				      {
				 		   androidDevice = lst[0];
				      }
					  else  if (parmName.compareToIgnoreCase(internetAddressKey)==0)
				      {
				 		   internetAddress = lst[0];
				      }
			    	  
			      }
			   }

			   
  			// Any other action, including a missing one, returns "Invalid Parameter" without
  			// touching Notes.
  			if (oooAction.compareTo("1") == 0 || oooAction.compareTo("2") == 0)
			{
				NotesThread.sinitThread();
				
				// The no-argument session's user name selects the setup documents and serves as
				// the registration server; the caller's session s is used for formula evaluation
				// and the registration lookup.
				Session adminS = NotesFactory.createSession();
				// With no password the session comes from the request's web credentials; otherwise
				// name and password are first repaired from Latin-1 to UTF-8, so non-ASCII
				// characters in them survive.
				Session s = password.length()==0 ? NotesFactory.createSession(null, request) : NotesFactory.createSession(null, decodeLatin1ToUtf8(userName), decodeLatin1ToUtf8(password));
				Document d = null;
								View setupView = null;
				Database db = null;


				DbDirectory names = adminS.getDbDirectory(null);  
				db = names.openDatabase("OOO");				
				
				
				
				setupView = db.getView("(Setup Doc)");
				// Every setup document whose Server item equals the admin session's user name
				// contributes; lists from several matching documents are concatenated and
				// duplicates kept.
				d = setupView.getFirstDocument();
				
				while (d != null) {
				  // The next document is fetched before d.recycle(), because a recycled document
				  // can no longer be used to move through the view.
				  Document nextDoc = setupView.getNextDocument(d);
				  String serverName = d.getItemValueString("Server");
				  if (serverName.compareTo(adminS.getUserName())==0)
				  {
				  	Vector allowItems = d.getItemValue("AllowList");
				  	for (int count = 0; count < allowItems.size(); count++)
				  	{
				  		allowList.add((String)allowItems.elementAt(count));
				  	}
				  	Vector denyItems = d.getItemValue("DenyList");
				  	for (int count = 0; count < denyItems.size(); count++)
				  	{
				  		denyList.add((String)denyItems.elementAt(count));
				  	}
				  	
					
				  	
				  }	
				  d.recycle();
				  d = nextDoc;
				}

				
			  	

			  	
			  	names = s.getDbDirectory(null);
				// Falls back to mail1.box when mail.box does not open; the document created there
				// only serves as the context for evaluate, and the code never saves it.
				Database mailDb = s.getDatabase(null, "mail.box");
				if (mailDb.isOpen() == false)
				{
					mailDb = s.getDatabase(null, "mail1.box");
				}
				
				Document doc = mailDb.createDocument();
				
				
				Vector names_result;
				
				//Check for deny
				if (denyList.size() > 0)
				{
					
					// Builds a formula that returns the list entry equal, ignoring case, to an
					// entry of the caller's @UserNamesList. Example: deny list ["A","B"] gives
					// nlist := "A":"B";temp := "";@For(...);temp, which yields "" unless A or B
					// appears in the caller's names list.
					String names_formula = "nlist := ";
			  		int cnt = 0;
			  		while (cnt < denyList.size()) 
			  		{
			  			if (cnt == 0) 
			  			{
			  				names_formula = names_formula + "\"" + denyList.get(cnt) + "\"";
			  			} 
			  			else 
			  			{
			  				names_formula = names_formula + ":\"" + denyList.get(cnt) + "\"";
			  			}
			  			cnt = cnt + 1;
			  		}
				
			  		names_formula = names_formula + ";temp := \"" + "\"" + ";" +
			  				"@For(n := 1; n <= @Elements(nlist); n := n + 1;" +
			  		"@If(@LowerCase(nlist[n])=@LowerCase(@UserNamesList);temp := nlist[n];temp));"
			  				+ "temp";
				
					// Any non-empty element of the result counts as a match; the loop does not
					// stop at the first one, which leaves the outcome the same.
					names_result = s.evaluate(names_formula, doc);
					int denyCnt = 0;
					while (denyCnt < names_result.size()) 
					{
						
						if (((String)names_result.get(denyCnt)).length() > 0)
						{
							//Denied
							strResponse = notAllowedMessage;
						}
						denyCnt = denyCnt + 1;
					}
				}
				
				
				//Check for allow
				if (strResponse.length()==0)
				{
				// An empty allow list lets everyone through who was not denied; a non-empty one
				// refuses until some entry matches.
				if (allowList.size() > 0)
				{
					//Default not allowed if a list is given
					strResponse = notAllowedMessage;
					
					String names_formula = "nlist := ";
			  		int cnt = 0;
			  		while (cnt < allowList.size()) 
			  		{
			  			if (cnt == 0) 
			  			{
			  				names_formula = names_formula + "\"" + allowList.get(cnt) + "\"";
			  			} 
			  			else 
			  			{
			  				names_formula = names_formula + ":\"" + allowList.get(cnt) + "\"";
			  			}
			  			cnt = cnt + 1;
			  		}
				
			  		names_formula = names_formula + ";temp := \"" + "\"" + ";" +
			  				"@For(n := 1; n <= @Elements(nlist); n := n + 1;" +
			  		"@If(@LowerCase(nlist[n])=@LowerCase(@UserNamesList);temp := nlist[n];temp));"
			  				+ "temp";
				
					names_result = s.evaluate(names_formula, doc);
					int allowCnt = 0;
					while (allowCnt < names_result.size()) 
					{
						
						if (((String)names_result.get(allowCnt)).length() > 0)
						{
							//Allowed
							strResponse = "";
						}
						allowCnt = allowCnt + 1;
					}
					
					
					
				}
				}
				
				// An empty response here means the caller passed both checks.
				if (strResponse.length()==0)
				{

					
					// The lookup runs against the admin session's server; getUserInfo fills the
					// buffers, and an empty mail file means no mail file could be found for that
					// name.
					Registration reg = s.createRegistration();
					reg.setRegistrationServer(adminS.getUserName());
			        StringBuffer mailServer = new StringBuffer();
			        StringBuffer mailFile = new StringBuffer();
			        StringBuffer mailDomain = new StringBuffer();
			        StringBuffer forwardingAddress = new StringBuffer();
			        Vector userGroups = new Vector();

			        // Looks up the session's own user name when logged in through the request,
			        // otherwise the repaired form name.
			        reg.getUserInfo(password.length()==0?s.getUserName():decodeLatin1ToUtf8(userName), mailServer, mailFile, mailDomain, forwardingAddress, userGroups);
			        if (mailFile.length() == 0)
			        {
			        	strResponse = "Cannot locate user mail file";
			        }
			        else
			        {
			        	

			        	  // A pool name is borrowed only after the checks pass, so refused callers
			        	  // never hold one.
			        	  String mqName = readMqList();
					       // Create temp file.
					       File temp = File.createTempFile("ND_OOO_", ".xml");
					 
					       
						   // The task gets the session's user name, not the form name; free-text
						   // fields are repaired from Latin-1, while the time fields and ShowHours
						   // pass unchanged, and macDevice and androidDevice land in the IsIphone
						   // and IsAndroid attributes.
						   createOooXml(oooAction, temp.getPath(), s.getUserName(), decodeLatin1ToUtf8(message), decodeLatin1ToUtf8(subject),showHours,startTimeYear,startTimeMonth,startTimeDay,startTimeHour,startTimeMin,startTimeSec,endTimeYear,endTimeMonth,endTimeDay,endTimeHour,endTimeMin,endTimeSec,decodeLatin1ToUtf8(oooEnable),mailServer.toString(), mailFile.toString(), decodeLatin1ToUtf8(daysOut),decodeLatin1ToUtf8(appendSubject),decodeLatin1ToUtf8(appendSubjectDate),decodeLatin1ToUtf8(asdEnable),mqName,macDevice, androidDevice, internetAddress);
						   // For action "1" an OK reply is replaced by the file contents; for
						   // action "2" the reply text itself is returned.
						   strResponse = sendAddinRequest(mqName, temp.getPath(), oooAction);

						   releaseMq(mqName);
						   
						   temp.delete();
			        }
				}
				else
				{
					// The refusal is only logged; the response stays notAllowedMessage.
					System.out.println("OOO Manager : " + s.getUserName() + " is not allowed to use this service.");
				}
				// On the normal path both sessions are recycled before the thread is detached;
				// each catch below calls stermThread itself so a failure also detaches the thread.
				s.recycle();
				adminS.recycle();

				NotesThread.stermThread();
				return strResponse;
			
			} 
			else
			{
				strResponse = "Invalid Parameter";
				return strResponse;
			}
		} catch (NotesException e) {

			
			// Notes failures become "Error ID:" plus the Notes error id and text, returned like
			// any other response.
			strResponse = "Error ID:" + e.id + " - " + e.text;
			NotesThread.stermThread();
		} catch (QueueException e) {

			
			strResponse = "Error:" + e.reason;
			NotesThread.stermThread();
		} catch (IOException e) {

			
			strResponse = "Error:" + e.getMessage();
			NotesThread.stermThread();
		}
		
		return strResponse;
	}
	
	/**
	 * Builds an OOOObject root holding one Username element whose attributes carry the settings
	 * and whose text is userName, writes it to fileName as UTF-8 and returns the same text. The
	 * time attributes and ShowHours are added only for action "2". Any failure while building,
	 * transforming or writing becomes a QueueException with the fixed message "Cannot construct
	 * XML message.", and the original cause is not kept.
	 */
	public String createOooXml(String oooAction, String fileName, String userName, String message, String subject,String showHours, String startTimeYear,String startTimeMonth,String startTimeDay,String startTimeHour,String startTimeMin,String startTimeSec,String endTimeYear,String endTimeMonth,String endTimeDay,String endTimeHour,String endTimeMin,String endTimeSec,String oooEnable, String serverName, String mailFile,String daysOut,String appendSubject,String appendSubjectDate,String asdEnable, String mqName,String isIphone,String isAndroid, String internetAddress) throws QueueException
	{
		String xmlStr = "";
			   try{    
				    /*************** create an XML document *****************/
				    DocumentBuilder builder = 
				            DocumentBuilderFactory.newInstance().newDocumentBuilder();
	
				    org.w3c.dom.Document doc = builder.newDocument();
	
				    Element root = doc.createElement("OOOObject");
				    doc.appendChild(root);
	
				   
				    Element element = doc.createElement("Username");
				    element.setAttribute("Message", message);
				    element.setAttribute("Subject", subject);
				    element.setAttribute("OOOEnable", oooEnable);
				    element.setAttribute("MQName", mqName);
				    element.setAttribute("MailServer", serverName);
					element.setAttribute("MailBox", mailFile);					    
					element.setAttribute("Action", oooAction);	
					element.setAttribute("DaysOut", daysOut);
					element.setAttribute("AppendSubject", appendSubject);
					element.setAttribute("AppendSubjectDate", appendSubjectDate);
					element.setAttribute("ASDEnable", asdEnable);
					element.setAttribute("IsIphone", isIphone);
					element.setAttribute("IsAndroid", isAndroid);
					element.setAttribute("InternetAddress", internetAddress);
				    if (oooAction.compareTo("2") == 0) 
				    {
					    element.setAttribute("StartTimeYear", startTimeYear);	
					    element.setAttribute("StartTimeMonth", startTimeMonth);
					    element.setAttribute("StartTimeDay", startTimeDay);
					    element.setAttribute("StartTimeHour", startTimeHour);
					    element.setAttribute("StartTimeMin", startTimeMin);
					    element.setAttribute("StartTimeSec", startTimeSec);
					    element.setAttribute("EndTimeYear", endTimeYear);	
					    element.setAttribute("EndTimeMonth", endTimeMonth);
					    element.setAttribute("EndTimeDay", endTimeDay);
					    element.setAttribute("EndTimeHour", endTimeHour);
					    element.setAttribute("EndTimeMin", endTimeMin);
					    element.setAttribute("EndTimeSec", endTimeSec);
					    element.setAttribute("ShowHours", showHours);	
				    }
				    root.appendChild(element);
				    // The user name is the element's text, not an attribute, so the task reads it
				    // from the element body.
				    element.appendChild(doc.createTextNode(userName));

				    Transformer transformer = TransformerFactory.newInstance().newTransformer();
				    // The declared encoding in the XML header matches the UTF8 writer used for the
				    // file below, since the string itself is only characters.
				    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

				    StringWriter sw = new StringWriter();
				    StreamResult result = new StreamResult(sw);
				    DOMSource source = new DOMSource(doc);
				    transformer.transform(source, result);

	
				    xmlStr = sw.toString();
				    
					// FileOutputStream replaces the empty file that createTempFile left at this
					// path.
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName),"UTF8"));
				    out.write(xmlStr);
				    out.close();					    
			   }
			   catch(Exception e){
				   throw new QueueException("Cannot construct XML message.");
			   }
		return xmlStr;
	}
	
	/**
	 * Builds the login request: an OOOObject root with one Username element carrying MQName,
	 * LoginName and LoginServer, and the message argument as its text. The file is written as
	 * UTF-8 and the same text returned; failures become "Cannot construct XML message.".
	 */
	public String createLoginXml(String fileName, String mqName, String message, String userName, String serverName) throws QueueException
	{
		String xmlStr = "";
			   try{    
				    /*************** create an XML document *****************/
				    DocumentBuilder builder = 
				            DocumentBuilderFactory.newInstance().newDocumentBuilder();
	
				    org.w3c.dom.Document doc = builder.newDocument();
	
				    Element root = doc.createElement("OOOObject");
				    doc.appendChild(root);
	
				   
				    Element element = doc.createElement("Username");
				    element.setAttribute("MQName", mqName);
				    // URL-encoding uses UTF-8, turning spaces into "+" and slashes into "%2F"; for
				    // example "A B/Org" becomes "A+B%2FOrg".
				    element.setAttribute("LoginName", URLEncoder.encode(userName, "UTF-8"));
				    element.setAttribute("LoginServer", URLEncoder.encode(serverName, "UTF-8"));
				    root.appendChild(element);
				    element.appendChild(doc.createTextNode(message));

				    Transformer transformer = TransformerFactory.newInstance().newTransformer();
				    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

				    StringWriter sw = new StringWriter();
				    StreamResult result = new StreamResult(sw);
				    DOMSource source = new DOMSource(doc);
				    transformer.transform(source, result);

	
				    xmlStr = sw.toString();
				    
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName),"UTF8"));
				    out.write(xmlStr);
				    out.close();					    
			   }
			   catch(Exception e){
				   throw new QueueException("Cannot construct XML message.");
			   }
		return xmlStr;
	}
	
	/**
	 * Repairs a string whose UTF-8 bytes were read as ISO-8859-1: re-encoding each character to
	 * its single Latin-1 byte restores the original bytes, which are then decoded as UTF-8.
	 * Example: "é" sent as bytes C3 A9 arrives as "Ã©", turns back into C3 A9 and then into "é".
	 * Pure ASCII passes unchanged, characters beyond Latin-1 become "?", and a null argument
	 * throws NullPointerException.
	 */
	public String decodeLatin1ToUtf8(String in)
	{
	   try {
	      return new String(in.getBytes("ISO-8859-1"), "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	      return "";
	    }
	}
	
	/**
	 * Borrows a reply-queue name by receiving one message from the pool queue; the name stays out
	 * of the pool until releaseMq sends it back. A failed open gives "Cannot open mq."; a failed
	 * receive closes the queue and gives "Too many connection.".
	 */
	public String readMqList() throws QueueException
	{
		String result = "";
		try
		{
			MessageQueueClient mq = new MessageQueueClient();
			StringBuffer passback = new StringBuffer();
			
			
		    if (mq.open(mqListName) != 0)
		    {
		    	throw new QueueException("Cannot open mq.");
		    }
			int returnVal = mq.receive(passback);
			if (returnVal != 0)
			{
				mq.close();
				throw new QueueException("Too many connection.");
			}
			result = passback.toString();
			mq.close();
		}
		catch(Exception e)
		{
			// Rethrows the same exception; Java's precise rethrow lets the throws clause stay
			// QueueException.
			throw e;
		}
		return result;
	}

	/**
	 * Returns a borrowed name to the pool by sending it to mqListName. Every failure, including
	 * the QueueExceptions raised inside, is caught and dropped, and the method always returns "".
	 */
	public String releaseMq(String mqName)
	{
		String result = "";
		try
		{
			MessageQueueClient mq = new MessageQueueClient();
			StringBuffer passback = new StringBuffer();
			
			
		    if (mq.open(mqListName) != 0)
		    {
		    	throw new QueueException("Cannot open mq.");
		    }
			int returnVal = mq.send(mqName);
			if (returnVal != 0)
			{
				mq.close();
				throw new QueueException("Cannot re-use mq.");
			}
			mq.close();
		}
		catch(Exception e)
		{
			
		}
		return result;
	}
	
	/**
	 * Sends the request file path to the task queue and waits on the borrowed reply queue. The
	 * task queue opens first, then the reply queue is opened or created by name; each early exit
	 * closes what is already open before throwing, because the catch closes nothing. Any
	 * exception's message becomes the return value, so callers get error text and replies through
	 * the same string.
	 */
	public String sendAddinRequest(String returnMq, String filePath, String oooAction)
	{
		String strReturn = "Unknown Error";
		
		try
		{
			MessageQueueClient mq = new MessageQueueClient();
			MessageQueueClient mqBack = new MessageQueueClient();

			
			StringBuffer passback = new StringBuffer();
			
			
		    if (mq.open(mqOutOfOfficeName) != 0)
		    {
		    	throw new QueueException("Cannot connect to addin task.");
		    }
		    if (mqBack.openOrCreate(returnMq, true) != 0)
		    {
		    	mq.close();
		    	throw new QueueException("Cannot create mq.");
		    }
			int returnVal = mq.send(filePath);
			if (returnVal != 0)
			{
				mq.close();
				mqBack.close();

				throw new QueueException("Cannot send message to addin.");
			}
			else
			{
				// Passes 10000 as the receive timeout; a timeout gives "Connection time out.", and
				// any other nonzero code is returned as its number in text, for example "5".
				int result = mqBack.receive(passback, 10000);
				// 1119: the reply did not arrive within the timeout
				if (result == MessageQueueClient.ERR_TIMEOUT)
				{
					mq.close();
					mqBack.close();

					throw new QueueException("Connection time out.");
				}
				else if (result != 0)
				{
					mq.close();
					mqBack.close();

					throw new QueueException(result + "");
				}
				
				strReturn = passback.toString();
				if (strReturn.compareTo(okResult)==0)
				{
					//Request file sent back
					if (oooAction.compareTo("1") == 0)
					{
						 // Reads the whole file as UTF-8, one character at a time through a
						 // buffered reader, and returns it in place of the reply.
						 StringBuffer xmlStr = new StringBuffer();
						    FileInputStream fis = new FileInputStream(filePath);  
						    InputStreamReader isr = new InputStreamReader(fis,"UTF8");  
						    Reader in = new BufferedReader(isr);  
						    int ch;  
						    while ((ch = in.read()) > -1) {  
						        xmlStr.append((char)ch);  
						    }  
						    in.close(); 
						    strReturn = xmlStr.toString();
					}

				}
			}					
		    mq.close();
		    mqBack.close();
		    				
		}
		catch(Exception e)
		{
			strReturn = e.getMessage();
		}
		return strReturn;
	}
	
	/**
	 * Follows the same queue exchange as sendAddinRequest, except that an OK reply is always
	 * replaced by the file contents, with no action check; doGet uses it for login requests.
	 */
	public String sendAddinRequestWithFile(String returnMq, String filePath)
	{
		String strReturn = "Unknown Error";
		
		try
		{
			MessageQueueClient mq = new MessageQueueClient();
			MessageQueueClient mqBack = new MessageQueueClient();

			
			StringBuffer passback = new StringBuffer();
			
			
		    if (mq.open(mqOutOfOfficeName) != 0)
		    {
		    	throw new QueueException("Cannot connect to addin task.");
		    }
		    if (mqBack.openOrCreate(returnMq, true) != 0)
		    {
		    	mq.close();
		    	throw new QueueException("Cannot create mq.");
		    }
			int returnVal = mq.send(filePath);
			if (returnVal != 0)
			{
				mq.close();
				mqBack.close();

				throw new QueueException("Cannot send message to addin.");
			}
			else
			{
				int result = mqBack.receive(passback, 10000);
				// 1119: the reply did not arrive within the timeout
				if (result == MessageQueueClient.ERR_TIMEOUT)
				{
					mq.close();
					mqBack.close();

					throw new QueueException("Connection time out.");
				}
				else if (result != 0)
				{
					mq.close();
					mqBack.close();

					throw new QueueException(result + "");
				}
				
				strReturn = passback.toString();
				if (strReturn.compareTo(okResult)==0)
				{
					//Request file sent back
					
					 StringBuffer xmlStr = new StringBuffer();
					    FileInputStream fis = new FileInputStream(filePath);  
					    InputStreamReader isr = new InputStreamReader(fis,"UTF8");  
					    Reader in = new BufferedReader(isr);  
					    int ch;  
					    while ((ch = in.read()) > -1) {  
					        xmlStr.append((char)ch);  
					    }  
					    in.close(); 
					    strReturn = xmlStr.toString();

				}
			}					
		    mq.close();
		    mqBack.close();
		    				
		}
		catch(Exception e)
		{
			strReturn = e.getMessage();
		}
		return strReturn;
	}


    /**
     * Handles a form along the same steps as processRequest, using the second constant set and
     * toUtf8. It always logs in with the form's name and password, even when the password is
     * empty, uses the names database as the formula context, looks up registration by the form
     * name, and sends the form name as mail owner when the password is empty or the session's user
     * name otherwise. Returns the response string, with failures turned into the same "Error..."
     * texts.
     */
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
                // Only single-valued parameters are read; a repeated name leaves its field empty.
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
            // Rejects any action other than "1" or "2" before any Notes call, so sinitThread is
            // never reached for an invalid request.
            if (inAction.compareTo("1") != 0 && inAction.compareTo("2") != 0) {
                xmlMessage = "Invalid Parameter";
            } else {
                Vector allow_list=new Vector();
                Vector deny_list=new Vector();
                NotesThread.sinitThread();
                Session session = NotesFactory.createSession();
                // Name and password are repaired from Latin-1 and used directly, even when the
                // password is empty.
                Session ooouser = NotesFactory.createSession(null, toUtf8(inUserName), toUtf8(inPassword));
                Database db = session.getDbDirectory(null).openDatabase("OOO");
                View view = db.getView("(Setup Doc)");
                Document doc=view.getFirstDocument();
                Document tmpdoc;
                while (doc!=null) {
                    // The next document is taken before doc.recycle(), since the recycled document
                    // cannot be used to step through the view.
                    tmpdoc=view.getNextDocument(doc);
                    // Only setup documents whose Server item equals the server session's user name
                    // feed the lists; several matches are concatenated.
                    if (doc.getItemValueString("Server").compareTo(session.getUserName())==0)
                    {
                        Vector items=doc.getItemValue("AllowList");
                        for(int ix=0;ix<items.size();++ix)
                            allow_list.add(items.elementAt(ix));
                        items=doc.getItemValue("DenyList");
                        for(int ix=0;ix<items.size();++ix)
                            deny_list.add(items.elementAt(ix));
                    }
                    doc.recycle();
                    doc=tmpdoc;
                }
                // The document created in names is only the context for evaluate; the code never
                // saves it.
                Database dbfordoc = ooouser.getDbDirectory(null).openDatabase("names");
                Document formulaDoc = dbfordoc.createDocument();
                Vector vformula;
                String formula;
                int ix;
                if (deny_list.size()>0) {
                    formula="nlist := ";
                    for(ix=0;ix<deny_list.size();++ix) {
                        if (ix==0) formula=formula+ "\"" + deny_list.get(ix) + "\"";
                        else formula=formula+ ":\""+deny_list.get(ix) + "\"";
                    }
                    // Same formula as in processRequest; a non-empty element of the result means
                    // one of the listed names is in the caller's names list.
                    formula += ";temp := \"\";@For(n := 1; n <= @Elements(nlist); n := n + 1;@If(@LowerCase(nlist[n])=@LowerCase(@UserNamesList);temp := nlist[n];temp));temp";
                    vformula = ooouser.evaluate(formula,formulaDoc);
                    for (ix = 0; ix < vformula.size (); ++ ix) {
                        if (((String) vformula.get (ix)).length () > 0) {
                            xmlMessage=notAllowedMessage;
                        }
                    }
                }
                // The allow check runs only for callers not denied, refusing by default and
                // clearing the refusal on any match.
                if(xmlMessage.length()==0 && allow_list.size()>0) {
                    xmlMessage=notAllowedMessage;
                    formula="nlist := ";
                    for(ix=0;ix<allow_list.size();++ix) {
                        if (ix==0) formula=formula+ "\"" + allow_list.get(ix) + "\"";
                        else formula=formula+ ":\""+allow_list.get(ix) + "\"";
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
                    // Looks up the form's user name regardless of how the session was opened.
                    reg.getUserInfo(toUtf8(inUserName), dommail_server, dommail_file, dommail_domain, dommail_forwardingaddress, user_groups);
                    if (dommail_file.length()==0) {
                        xmlMessage="Cannot locate user mail file";
                    } else {
                        String mqInfo = fetchMqList();
                        File tempFile = File.createTempFile("ND_OOO_", ".xml");
                        // macDevice reaches buildOooXml as deviceInfo and ends up in the IsIphone
                        // attribute; this path sends no IsAndroid attribute.
                        buildOooXml(inAction, tempFile.getPath(),
                            (inPassword.length()==0)?toUtf8(inUserName):ooouser.getUserName(),
                            toUtf8(inMessage), toUtf8(inSubject), inShowHours, inStartTimeYear, inStartTimeMonth, inStartTimeDay, inStartTimeHour, inStartTimeMin, inStartTimeSec, inEndTimeYear, inEndTimeMonth, inEndTimeDay, inEndTimeHour, inEndTimeMin, inEndTimeSec, toUtf8(inOOOEnable), dommail_server.toString(), dommail_file.toString(),
                            toUtf8(inDaysOut), toUtf8(inAppendSubject), toUtf8(inAppendSubjectDate), toUtf8(inASDEnable), mqInfo, inMacDevice, inInternetAddress);
                        // For action "1" an OK reply becomes the file contents; otherwise the
                        // reply text or an error message is returned.
                        xmlMessage = sendAddinRequest(mqInfo, tempFile.getPath(), inAction);
                        releaseMq(mqInfo);
                        tempFile.delete();
                    }
                } else {
                    System.out.println("OOO Manager : " + ooouser.getUserName() + " is not allowed to use this service.");
                }

                // Sessions are recycled and the thread detached only on the normal path; the catch
                // blocks detach the thread on their own.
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
        catch(QueueException oooException)
        {
            xmlMessage="Error:" + oooException.reason;
            NotesThread.stermThread();
        }
        catch(IOException ioException)
        {
            xmlMessage="Error:" + ioException.getMessage();
            NotesThread.stermThread();
        }
        return xmlMessage;
    }

    /**
     * Writes the same OOOObject/Username XML as createOooXml, but without the IsAndroid attribute;
     * deviceInfo fills IsIphone and mailOwner becomes the element text. The time attributes and
     * ShowHours appear only for action "2", and any failure becomes "Cannot construct XML
     * message.".
     */
    public String buildOooXml(String action, String fileSpec, String mailOwner,
        String message, String subject,
        String showHours,
        String startTimeYear, String startTimeMonth, String startTimeDay, String startTimeHour, String startTimeMin, String startTimeSec,
        String endTimeYear, String endTimeMonth, String endTimeDay, String endTimeHour, String endTimeMin, String endTimeSec,
        String oooEnable, String dommail_server, String dommail_file, String daysOut, String appendSubject, String appendSubjectDate, String asdEnable, String mqInfo,
        String deviceInfo, String internetAddress) throws QueueException {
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
            throw new QueueException("Cannot construct XML message.");
        }
        return result;
    }

    /**
     * Writes a minimal request whose only attribute is MQName, with mailOwner as the element text,
     * to fileSpec as UTF-8 and returns the same text; failures become "Cannot construct XML
     * message.".
     */
    public String buildMqXml(String fileSpec, String mqInfo, String mailOwner) throws QueueException {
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
            throw new QueueException("Cannot construct XML message.");
        }
        return result;
    }

    /**
     * Same Latin-1 to UTF-8 repair as decodeLatin1ToUtf8; result starts as "", so an unsupported
     * charset yields an empty string.
     */
    public String toUtf8(String source) {
        String result = "";
        try {
            result = new String(source.getBytes("ISO-8859-1"), "UTF-8");
        } catch(UnsupportedEncodingException exc) {}
        return result;
    }

    /**
     * Borrows a reply-queue name from the pool named by mqServletList with the same open, receive
     * and close steps and error messages as readMqList.
     */
    public String fetchMqList() throws QueueException {
        String result = "";
        try {
            MessageQueueClient mq = new MessageQueueClient();
            StringBuffer mqData = new StringBuffer();
            int mqResult = mq.open(mqServletList);
            if (mqResult != 0) { // open mq
                throw new QueueException("Cannot open mq.");
            } else { // read from mq
                mqResult = mq.receive(mqData);
                if (mqResult != 0) {
                    mq.close(); // close mq
                    throw new QueueException("Too many connection.");
                } else {
                    result = mqData.toString();
                }
            }
            mq.close(); // close mq
        } catch(Exception exc) { throw exc; }
        return result;
    }

    /**
     * Runs the same exchange as sendAddinRequestWithFile through nested branches: open the task
     * queue, open or create the reply queue, send the path, wait with 10000 as the timeout. Every
     * failure closes the queues already open before throwing, and the exception's message becomes
     * the return value.
     */
    public String sendAddinMessage(String mqInfo, String fileSpec) {
        String result = "Unknown Error";
        try {
            MessageQueueClient mqOOO = new MessageQueueClient();
            MessageQueueClient mqBack = new MessageQueueClient();
            StringBuffer mqData = new StringBuffer();
            int mqResult = mqOOO.open(mqOutOfOffice);
            if (mqResult != 0) { // open mq
                throw new QueueException("Cannot connect to addin task.");
            } else { // create the replyto mq
                mqResult = mqBack.openOrCreate(mqInfo,true);
                if (mqResult != 0) {
                    mqOOO.close(); // close mq
                    throw new QueueException("Cannot create mq.");
                } else { // write to mq
                    mqResult = mqOOO.send(fileSpec);
                    if (mqResult != 0) {
                        mqOOO.close(); // close mq
                        mqBack.close(); // close mq
                        throw new QueueException("Cannot send message to addin.");
                    } else { // read from mq
                        mqResult = mqBack.receive(mqData,10000);
                        if (mqResult == MessageQueueClient.ERR_TIMEOUT) { // response timeout
                            mqOOO.close(); // close mq
                            mqBack.close(); // close mq
                            throw new QueueException("Connection time out.");
                        } else {
                            if (mqResult != 0) { // any other error code
                                mqOOO.close(); // close mq
                                mqBack.close(); // close mq
                                throw new QueueException(""+mqResult);
                            }
                            result = mqData.toString();
                            // An OK reply is always replaced by the file contents, read as UTF-8
                            // one character at a time.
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
            mqBack.close(); // close mq
        } catch(Exception exc) {
            result=exc.getMessage();
        }
        return result;
    }
	
	@Override
	public void destroy() {
		System.out.println(this.getClass().getName() + " destroyed");
	}
	

	
}
