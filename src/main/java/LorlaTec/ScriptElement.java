package LorlaTec;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An executable script element. It collects info, cache, allow directives, exception handlers, a
 * finally block and literal values from its node, runs them, or generates C# or Java code for
 * them.
 */
public class ScriptElement implements ParseNode, ExecutableNode {
	
	/**
	 * Only directives of this type are kept; addDirective drops all others without notice.
	 */
	private static final int DEFAULT_DIRECTIVE_TYPE = 0;
	
	/**
	 * All recognizable names of the <script> node.
	 */
	static final KeywordNames scriptNames = new KeywordNames("script", "rsb:script", "api:script", "arc:script");

	/**
	 * Tag name of this element.
	 */
	private String elementName = null;

	/**
	 * Constructor
	 */
	public ScriptElement()
	{
		this.elementName = ScriptElement.scriptNames.forPrefix("");
	}

	/**
	 * Cache information for this operation.
	 */
	private ResponseCache cache = null;

	/**
	 * Exception handlers for this operation.
	 */
	private Vector exceptionHandlers = new Vector();

	/**
	 * Literal text by key. Repeated keys concatenate in the order they were added, e.g. "a" then
	 * "b" gives "ab".
	 */
	private Hashtable literalValues = new Hashtable();

	/**
	 * Stays true unless executeNode has to generate the info itself.
	 */
	private boolean inlineOnly = true;
	
	/**
	 * The name of the operation on which this operation acts as a guard.
	 * If it is the "*" wildcard, it acts on all.
	 */
	public String operation = "*";

	/**
	 * Inline script code given in a js or python attribute.
	 */
	private String scriptBody = null;

	/**
	 * All child ScriptElement objects.
	 */
	public Vector children = new Vector();

	/**
	 * The language tag.  If not null, we execute external scripts.
	 */
	public String language = null;

	private ElementNode xmlNode;

	private Vector allowDirectives = new Vector();

	/**
	 * A comma delimited list of HTTP methods that this element is intended to
	 * be executed for.
	 */
	private String httpMethods = null;

	/**
	 * This is the entire Info section for this operation.
	 */
	private OperationInfo info = null;

	/**
	 * If not null, this code will be executed in all cases.
	 */
	private FinallyBlock finallyBlock = null;

	/**
	 * Location of the file this element was parsed from.
	 */
	private String location = null;

	private String fileBeingParsed = null;

	private String workingDirectory = null;

	/**
	 * Creates an element from an element node.
	 */
	public ScriptElement(ElementNode node) throws ScriptSyntaxException
	{
		// Save the node.
		this.xmlNode = node;

		// The name of the element is probably just "script", but it can be a
		// connector specific name.
		this.elementName = ScriptElement.scriptNames.forNode(this.xmlNode);

		this.location = this.xmlNode.source.fileName;

		// A nested script element may only sit inside another script element.
		if (this.xmlNode.getParent() != null)
		{
			// An element with no parent is accepted. A nested one must sit directly inside another
			// script element.
			ElementChecker.check(this.xmlNode.getParent());
			
			if (!(this.xmlNode.getParent().node instanceof ScriptElement)) {
				throw new ScriptSyntaxException(this.getName(), this.getName() + " can not be used here.", this.xmlNode);				
			}		
		}
		
		// Gather the attributes out of the node
		Enumeration enumeration = this.xmlNode.attributes.elements();
		while (enumeration.hasMoreElements())
		{
			// Get the next attribute
			XmlAttribute attr = (XmlAttribute)enumeration.nextElement();
			String attribute = attr.getName();
			String value = attr.getValue();

			// A "method" attribute limits execution to the listed HTTP methods.
			if (attribute.equalsIgnoreCase("method"))
			{
				// Stored in lower case; see the exact comparison in executeNode.
				this.httpMethods = value.toLowerCase();
			}

			// If it's a 'lang*' attribute, that means this element is also meant
			// to be executed here on the server.
			else if (attribute.startsWith("lang"))
			{
				// Attribute names are case-sensitive here, except for "method" and "operation".
				// Any "lang" prefix sets the language, and a later attribute overrides an earlier
				// one.
				this.language = value;
			}

			// If it is 'js', that means this element is also meant to be executed
			// here on the server as a JavaScript expression.
			else if (attribute.equals("js"))
			{
				this.scriptBody = value;
				this.language = "js";
			}

			// If it is 'python*', that means this element is also meant to be executed
			// here on the server as a Python expression.
			else if (attribute.startsWith("python"))
			{
				this.scriptBody = value;
				// The attribute name itself becomes the language. For example, "python3" gives
				// language "python3" and processor "python3Execute".
				this.language = attribute;
			}

			else if (attribute.equalsIgnoreCase("operation"))
			{
				this.operation = value;
			}

			// Any unknown attributes are just an error to report.
			else
			{
				// Any attribute not listed above rejects the whole element.
				throw new ScriptSyntaxException(this.getName(), "Unknown attribute \"" + attribute + "\".", this.xmlNode);
			}
		}

		// If a cache has been specified to this element, set that to any child
		// script elements that don't already have an intentional setting.
		if (this.cache != null) {
			int index2;
			ScriptElement child = null;

			// Look through the children for ones that do not have a cache set.
			for (index2 = 0; index2 < this.children.size(); index2++)
			{
				child = (ScriptElement)this.children.elementAt(index2);
				if (child.cache == null) {
					child.cache = this.cache;
				}
			}

			// Once the cache has been handed to children, it is no longer kept here.
			if (index2 > 0)
			{
				this.cache = null;
			}
		}
	}

	/**
	 * Adds an allow directive if it is of the default type.
	 */
	public void addDirective(AllowDirective directive) {
		
		if (directive.type == DEFAULT_DIRECTIVE_TYPE) 
		{
			this.allowDirectives.addElement(directive);		
		}
	}

	@Override
	public void execute(ExecutionContext context) throws CrmException {
		// If there is a delegate object, use that.
		ScriptElement delegate = this.getDelegate();
		// When this element has no info of its own and its node holds exactly one child, which is
		// a script element, execution passes entirely to that child. This element's directives,
		// cache, handlers and finally block are then not applied.
		if (delegate != null)
		{
			delegate.execute(context);
			return;
		}

		// Execute this node
		context.setLine(this.xmlNode.line);
		// enterScript and exitScript are always paired through finally. A CrmException is reported
		// once at this level and then rethrown unchanged.
		context.enterScript(this);
		try
		{
			ScriptElement.executeNode(this, context);
		} catch (CrmException ex) {
			context.reportError(this, ex);
			throw ex;
			
		} finally {
			context.exitScript(this);
		}
	}

	/**
	 * Runs the given element within the given context.
	 */
	public static void executeNode(ScriptElement element, ExecutionContext context) throws CrmException {
		int index;

		// Make sure there is an info object for this element.
		if (element.info == null)
		{
			// The generated info is named after the element and keyed by location, with "" when
			// location is null. Clearing inlineOnly here means this element never resolves input
			// into "_input", on this run or any later one, since the info now persists.
			element.info = new OperationInfo(element.getName(), StringUtil.valueOrDefault(element.location, ""));
			element.info.generated = true;
			element.inlineOnly = false;
		}

		if (element.info.name == null || element.info.name.equals(""))
		{
			element.info.name = StringUtil.valueOrDefault(element.location, "");
		}

		// If someone (usually a connector) hasn't added this info object to the
		// ExecutionContext, we'll do that here.
		if (context.item.infos.get(StringUtil.valueOrDefault(element.location, "")) == null)
		{
			context.item.infos.put(StringUtil.valueOrDefault(element.location, ""), element.info);
		}

		// Determine if there is an "AllowDirective" for this user or guest
		// allowing access to this resource.
		boolean userAllowedToAccess = true;
		boolean guestAllowedToAccess = true;
		
		// With no directives everyone is allowed. With any directive present, at least one must
		// allow. The loop stops at the first allowing directive, so the deny text is the last
		// non-empty one seen before that point.
		if (element.allowDirectives.size() > 0) 
		{
			userAllowedToAccess = false;
		}
		String denyText = "";
		String allowText = "";
		Enumeration enumeration = element.allowDirectives.elements();
		while (enumeration.hasMoreElements())
		{
			AllowDirective directive = (AllowDirective)enumeration.nextElement();
			if (directive.isAllowed(context)) {
				userAllowedToAccess = true;
				break;
			}
			
			if (!StringUtil.isNullOrEmpty(directive.getDenyMessage())) {
				denyText = directive.getDenyMessage();
			}
			if (!StringUtil.isNullOrEmpty(directive.getAllowMessage())) {
				allowText = directive.getAllowMessage();
			}
		}
		// Figure out if guest access is denied for this resource.
		guestAllowedToAccess = true;
		enumeration = element.allowDirectives.elements();
		while (enumeration.hasMoreElements())
		{
			AllowDirective directive = (AllowDirective)enumeration.nextElement();
			if (directive.allowGuest == false) {
				guestAllowedToAccess = false;
				break;
			}
		}
		
		RequestSession session = SessionRegistry.current();
		if (!userAllowedToAccess)
		{
			if (session != null && session.getResponse() != null)
			{
				// An authenticated user who is not allowed gets a 403 response.
				if (session.getUser() != null)
				{
					if (session.isAuthenticated()) {
						session.getResponse().setStatus(403, "Forbidden.");
						throw new ScriptSyntaxException(
								KeywordNames.qualify(element.getName(), "restrict"), 
								"User [" + (StringUtil.isNullOrEmpty(session.getUser()) ? ("No User") : session.getUser()) + "] is not allowed to access to this resource. " + denyText, 
								element.xmlNode);
					}
				}
				// Otherwise authentication is requested.
				if (session.getResponse().getStatus() < 400 || session.getResponse().getStatus() == 401) {
					session.getResponse().setStatus(401, "Access denied. " + denyText);
				}
				// The status is set before the flush so it goes out with the response, and only
				// then is the exception thrown.
				session.getResponse().flush();
				throw new AuthenticationRequiredException(
						new ScriptSyntaxException(
								KeywordNames.qualify(element.getName(), "restrict"), 
								"Authentication is required for access to this resource. " + denyText,
								element.xmlNode));				
			}
			else
			{
				// Without a response we can only report the error.
				throw new ScriptSyntaxException(
						KeywordNames.qualify(element.getName(), "restrict"), 
						"This user is not allowed access to the requested resource." + denyText, 
						element.xmlNode);				
			}
		}
		
		if (!guestAllowedToAccess) {
			String lastModifiedBy = "";
			// The resource may be configured to not allow guest access.
			if (session != null && session.getRequest() != null)
			{
				String documentOwner = session.getRequest().getPath();
				documentOwner = StringUtil.valueOrDefault(documentOwner, "").toLowerCase();
				// The guest restriction only applies when the requested path equals this element's
				// location, compared in lower case, and the session is not authenticated.
				if (StringUtil.valueOrDefault(element.location.toLowerCase(), "").equals(documentOwner) && !session.isAuthenticated())
				{
					session.getResponse().setStatus(401, "Access denied");
					session.getResponse().flush();
					if (!session.isAuthenticated()) {
						throw new AuthenticationRequiredException(
								new ScriptSyntaxException(
										KeywordNames.qualify(element.getName(), "restrict"), 
										"Authentication is required for access to this resource. " + denyText,
										element.xmlNode));
					}
				}				
			}
		}
		
		// Filtering happens only when both the element's methods and the request method are known.
		// A method that is not in the list returns silently, with no error and no output.
		String method = context.getLocals().getParameter("data:httpmethod");
		if (element.httpMethods != null && method != null)
		{
			boolean canExecute = false;
			String[] allowedMethods = StringUtil.splitList(element.httpMethods, true, ",");
			for (int methodIndex = 0; methodIndex < allowedMethods.length; methodIndex++)
			{
				// This is an exact string comparison against the method names lowercased at parse
				// time. So "get" matches an element declared with method="GET", but "GET" does
				// not.
				if (allowedMethods[methodIndex].equals(method))
				{
					canExecute = true;
				}
			}
			if (!canExecute)
			{
				return;
			}
		}

		// Collect the methods of the children if the info has none.
		if (StringUtil.isNullOrEmpty(element.info.getMethods()))
		{
			String methods = "";
			for (index = 0; index < element.children.size(); index++)
			{
				ScriptElement child = (ScriptElement)element.children.elementAt(index);
				if (child.httpMethods != null && !child.httpMethods.equals(""))
				{
					if (!methods.equals(""))
					{
						methods = methods + ", ";
					}
					methods = methods + child.httpMethods;
				}
			}

			element.info.setMethods(methods);
		}

		// Only run when this element applies to the requested operation.
		if (element.xmlNode == null || element.xmlNode.getParent() == null ||
				element.xmlNode.getParent().getTagName().equals(KeywordNames.qualify(element.getName(), "connector"))
				|| element.operation.equals("*") || element.location.equals(element.operation))
		{
			// When only the info is requested, write the info instead of executing.
			if (context.item.mode != null && context.item.mode.equals("info"))
			{
				if (element.info != null)
				{
					element.info.writeInfo(context);
				} 
				else
				{					
					String script = context.item.format;
					if (script != null && (script.equals("iqy") || script.equals("wsdl")))
					{
						OperationInfo defaultInfo = new OperationInfo(element.getName(), "rsbscript");
						defaultInfo.writeInfo(context);
					} 
					else
					{
						throw new ScriptSyntaxException(element.getName(), "Info is not available for the called operation.", element.xmlNode);
					}
				}
				// The mode is cleared after the info is written, so nested elements reached later
				// execute normally.
				context.item.mode = null;
			} 
			else
			{
				try {

					// Use cached output if the cache has it.
					if (element.cache != null) {
						// The cache is consulted before any input is resolved. A hit returns
						// without running children or storing again.
						element.cache.lookup(context);
						if (element.cache.isHit())
						{
							return;
						}
					}					

					// Set the input parameters described by the info section.
					if (element.inlineOnly)
					{
						ResultRow inputValues;
						// Locations ending in .rsd or .rsc, in any case, use table input
						// resolution. All others use plain input resolution.
						if (element.location != null
								&& (element.location.toLowerCase().endsWith(".rsd") || element.location.toLowerCase().endsWith(".rsc")))
						{

							inputValues = element.info.resolveTableInput(context.getInput(), context);
						} 
						else
						{

							inputValues = element.info.resolveInput(context.getInput(), context);
						}

						// The "_input" row receives the input values.
						ResultRow inputRow = context.findRow("_input");

						// Get a reference to our local variable context.
						ResultRow locals = context.getLocals();

						// Parameter names and values of the info are paired by index.
						for (index = 0; index >= 0 && index < element.info.paramNames.size(); index++)
						{
							locals.setDefault((String)element.info.paramNames.elementAt(index), (String)element.info.paramValues
									.elementAt(index));
						}						

						// With resetInput set, "_input" is detached from its source and emptied
						// before the merge. Otherwise the new values are merged over what it
						// already holds.
						if (context.getConfig().resetInput) {
							inputRow.setSource(null);
						    inputRow.clear();
						}

						inputRow.merge(inputValues);
					}

					if (element.language == null)
					{
						try {							
							// We run through the 'children'.
							element.executeChildren(context);

						} catch (ScriptCancelException cancel) {
						// A cancel stops processing the children without an error.
						} catch (CrmException ex) {							
							if (!element.processException(ex, context))
							{
								
								throw ex;
							}
						} catch (Exception ex) {
							// Non-CrmException failures are wrapped under "system" so the handlers
							// always receive a CrmException.
							CrmException wrapped = new CrmException ("system", ExceptionMessages.getMessage(ex));
							
							if (!element.processException(wrapped, context))
							{
								throw wrapped;
							}							
						}
					} 
					else
					{
						if (element.xmlNode == null) {
							throw new CrmException(
									element.getName(), 
									"Compiled script doesn't support language attribute.");
						}
						
						// A processor name without a dot gets "Execute" appended.
						String scriptProcessorName = element.language;
						// A language without a dot names a processor by suffix, e.g. "js" gives
						// "jsExecute". A dotted name is used as it stands.
						if (element.language.indexOf('.') == -1)
						{
							scriptProcessorName = (element.language) + "Execute";
						}
						StringBuffer scriptBody = new StringBuffer();						
						// Literal values stored under the language key come first, those of the
						// outermost enclosing script element leading, and then the body follows.
						element.appendValue(scriptBody, element.language);
						
						Vector children = element.xmlNode.getChildren();
						// An inline js/python attribute body takes precedence. Only without it are
						// the raw texts of the text children concatenated.
						if (element.scriptBody != null && !element.scriptBody.equals(""))
						{
							// Append the script body and continue processing.
							scriptBody.append(element.scriptBody);

						} else {
						
						enumeration = children.elements();
						while (enumeration.hasMoreElements())
						{
							ElementNode childNode = (ElementNode)enumeration.nextElement();
							if (childNode.node instanceof TextNode)
							{
								TextNode text = (TextNode)childNode.node;
								// This marks the shared text node raw before rendering, and the
								// flag stays set on the node afterwards.
								text.raw = true;
								scriptBody.append(TextNode.render(text, null));
							}
						}
						}

						// Add the script body to a row that will be sent to the
						// script processor.
						ResultRow parameters = new ResultRow();
						// The body is passed under the element's own name. Locals are merged last,
						// after "_rsbfile" and the default prefix.
						parameters.setParameter(element.getName(), scriptBody.toString());
						parameters.setParameter("_rsbfile", context.item.fileName);

						// Add the default prefix to the result row.
						if (element.info != null)
						{
							parameters.setParameter(KeywordNames.qualify(element.getName(), "defaultprefix"), 
									element.info.getDefaultPrefix());
						}

						// add any local variables
						parameters.merge(context.getLocals());
						
						context.invoke(scriptProcessorName, (ResultRow)null, (SchemaHandler)null, (ResultRow)null, parameters);
					}

					// If there is a cache associated with
					// this script, cache its output.
					if (element.cache != null)
					{
						element.cache.store(context, (Exception)null);
					}
				} catch (Exception ex) {
					// If there is a cache associated with
					// this script, store the exception.
					if (element.cache != null)
					{
						// A failure is stored in the cache before it is rethrown. Non-CrmException
						// failures are wrapped with this element's name.
						element.cache.store(context, ex);
					}		
						
					if (ex instanceof CrmException) {
						throw (CrmException)ex;
					} else {
						throw new CrmException(element.getName(), ex.getMessage(), ex);
					}
					
				} finally {
					// The finally block runs after a success, after a failure and also after a
					// cache hit, because the early return sits inside this try. It does not run
					// when access is refused or the HTTP method filter returns early, since those
					// exits come before the try.
					element.executeFinally(context);
				}
			}
		}
	}

	/**
	 * Executes each child node.
	 */
	protected void executeChildren(ExecutionContext context) throws CrmException {

		// Elements built with the runtime constructor have no node and therefore no children to
		// run.
		if (this.xmlNode == null) {
			return;
		}
		
		// We run through the 'children'.
		Vector children = this.xmlNode.getChildren();
		Enumeration enumeration = children.elements();
		while (enumeration.hasMoreElements())
		{
			// Execute each child
			ElementNode childNode = (ElementNode) enumeration.nextElement();
			// Info, cache, directives, handlers and finally blocks were removed from the node in
			// addChild, so they are never executed here. Children with a null node are skipped.
			ExecutableNode executable = (ExecutableNode)childNode.node;
			
			if (executable != null) {
				executable.execute(context);
			} 
		}
	}

	protected void executeFinally(ExecutionContext context) throws CrmException
	{
		// Run the 'finally' block, if any.
		if (this.finallyBlock != null)
		{
			this.finallyBlock.execute(context);
		}
	}

	/**
	 * Processes an exception for this ScriptElement.
	 * 
	 * @param ex
	 *            The exception to process
	 * @param context
	 * @return True if the exception was handled, else false.
	 */
	protected boolean processException(CrmException ex, ExecutionContext context) throws CrmException
	{		

		// Handlers are tried in declaration order, each given the exception first. The loop stops
		// at the first handler that reports it handled, and the assignment inside the condition
		// keeps that result.
		boolean wasHandled = false;
		int i = 0;

		for (i = 0; i < this.exceptionHandlers.size(); i++)
		{
			ExceptionHandler handler = (ExceptionHandler)this.exceptionHandlers.elementAt(i);

			// Try to handle the exception with this handler.
			handler.setException(ex);
			handler.execute(context);

			// If the exception was handled, break the loop.
			if (wasHandled = handler.wasHandled())
			{
				break;
			}
		}

		return wasHandled;
	}

	/**
	 * Appends the literal values stored under the key, starting with those of
	 * the enclosing script elements.
	 */
	private void appendValue(StringBuffer sb, String key) {
		
		// This recurses to the root first, so outer values precede inner ones. It needs a node, so
		// it only works for parsed elements.
		if (this.xmlNode.getParent() != null) {
			ElementNode parent = this.xmlNode.getParent();
			if (parent.node != null && parent.node instanceof ScriptElement) {
				ScriptElement parentElement = (ScriptElement)parent.node;
				parentElement.appendValue(sb, key);
			}
		}
		
		if (this.literalValues.get(key) != null)
		{
			sb.append((String)this.literalValues.get(key));
		}
	}
	
	public ResponseCache getCache()
	{
		if (this.xmlNode == null) {
			return null;
		}
		
		// Without an own cache, a single child script element supplies it.
		Vector children = this.xmlNode.getChildren();
		// This follows a chain of single script-element children until one has its own cache.
		if (this.cache == null && children.size() == 1 && ((ElementNode)children.elementAt(0)).node instanceof ScriptElement)
		{
			return ((ScriptElement)((ElementNode)children.elementAt(0)).node).getCache();
		}
		return this.cache;
	}
	
	/**
	 * Get information about this method.
	 */
	public OperationInfo getInfo()
	{
		
		if (this.xmlNode != null) {
		
			// Without an own info, a single child script element supplies it.
			Vector children = this.xmlNode.getChildren();
			
			// This follows a chain of single script-element children. When an info exists, methods
			// are recomputed from the direct children on every call and replace the stored list.
			if (this.info == null && children.size() == 1
					&& ((ElementNode)children.elementAt(0)).node instanceof ScriptElement)
			{
				return ((ScriptElement)((ElementNode)children.elementAt(0)).node).getInfo();
			}
			if (this.info == null)
			{
				return this.info;
			}
	
			String methods = "";
			for (int index = 0; index < this.children.size(); index++)
			{
				ScriptElement child = (ScriptElement)this.children.elementAt(index);
				if (child.httpMethods != null && !child.httpMethods.equals(""))
				{
					if (!methods.equals(""))
					{
						methods = methods + ", ";
					}
					methods = methods + child.httpMethods;
					this.info.addMethod(child.httpMethods, child.xmlNode);
				}
			}
	
			this.info.setMethods(methods);
		}
		return this.info;
	}

	public String getLocation()
	{
		return this.location;
	}

	@Override
	public void addChild(ElementNode child) throws ScriptSyntaxException
	{
		// Determine what node we added.
		if (child.node instanceof ExceptionHandler)
		{
			// Exception handlers are taken out of the children and kept here.
			this.xmlNode.removeChild(child);
			this.exceptionHandlers.addElement((ExceptionHandler)child.node);
		} 
		else if (child.node instanceof InfoHolder)
		{
			// Is there only one 'info' element within this node?
			if (this.info != null)
			{
				throw new ScriptSyntaxException(
						this.getName(), 
						KeywordNames.qualify(this.getName(), "info")
								+ " can not be repeated within a " + this.getName() + " section.",
								this.xmlNode);

			}

			// The info object is handled internally
			this.info = ((InfoHolder)child.node).getInfo();

			// Access roles or users in the info become an allow directive sourced from the current
			// location. It is still subject to the type filter in addDirective.
			if (this.info != null && (!StringUtil.isNullOrEmpty(this.info.accessRoles) || !StringUtil.isNullOrEmpty(this.info.accessUsers)))
			{
				this.addDirective(new AllowDirective(this.info.accessRoles, this.info.accessUsers, this.getSourceName()));
			}

			this.xmlNode.removeChild(child);
		} 
		else if (child.node instanceof ScriptElement)
		{
			// Store the child.
			ScriptElement childElement = (ScriptElement)child.node;
			this.children.addElement(childElement);			
		} 
		else if (child.node instanceof ResponseCache)
		{
			// Check for excessive information.
			if (this.cache != null)
			{
				throw new ScriptSyntaxException(
						this.getName(), 
						KeywordNames.qualify(this.getName(), "cache")
								+ " can not be repeated within a " + this.getName() + " section.",
								this.xmlNode);
			}

			this.cache = (ResponseCache)child.node;
			this.xmlNode.removeChild(child);
		}
		else if (child.node instanceof AllowDirective)
		{
			// Add the directive.
			this.addDirective((AllowDirective)child.node);
			
			this.xmlNode.removeChild(child);		
		}
		else if (child.node instanceof FinallyBlock)
		{
			// Check for excessive information.
			if (this.finallyBlock != null)
			{
				throw new ScriptSyntaxException(
						this.getName(), 
						KeywordNames.qualify(this.getName(), "finally")
								+ " can not be repeated within a " + this.getName() + " section.",
								this.xmlNode);
			}
			this.finallyBlock = (FinallyBlock)child.node;
			this.xmlNode.removeChild(child);
		}
		else if (child.node instanceof LiteralValue)
		{
			LiteralValue literal = (LiteralValue)child.node;
			String tagName = literal.getKey();
			if (tagName != null)
			{
				String newTag = literal.getValue();
				if (newTag != null)
				{
					if (this.literalValues.containsKey(tagName))
					{
						newTag = (String)this.literalValues.get(tagName) + newTag;
					}
					this.literalValues.put(tagName, newTag);
				}
			}
		}
	}

	private ScriptElement getDelegate()
	{
		// Without an own info, a single child script element is the delegate.
		Vector children = this.xmlNode.getChildren();
		if (this.info == null && children.size() == 1
				&& ((ElementNode)children.elementAt(0)).node instanceof ScriptElement)
		{
			return (ScriptElement)((ElementNode)children.elementAt(0)).node;
		}
		return null;
	}

	@Override
	public String getName()
	{
		return this.elementName;
	}

	/**
	 * Constructor for a runtime element.
	 */
	public ScriptElement(String name, String methods, String languageAttr, String body, String operationAttr) {
		this.elementName = name;
		this.httpMethods = methods;
		this.language = languageAttr;
		this.scriptBody = body;
		this.operation = operationAttr;		
	}

	public void setInfo(OperationInfo operationInfo)
	{
		this.info = operationInfo;
	}

	public void setCache(ResponseCache cache)
	{
		this.cache = cache;
	}

	@Override
	public void generate (CodeGenerator generator) throws CrmException {
		// The writer types are tested in this order, and the first match wins.
		if (generator instanceof CSharpWriter) { 
			this.emitCSharpRoot ((CSharpWriter)generator);
		} else if (generator instanceof CSharpCodeWriter) {
			this.emitCSharpGuard ((CSharpCodeWriter)generator);
		} else if (generator instanceof JavaCodeWriter) {
			this.emitJavaGuard ((JavaCodeWriter)generator);
		} else {		
			generator.unsupported (this.getName());
		}
	}

	private void emitCSharpRoot(CSharpWriter writer) throws CrmException {

		// If there is a delegate, we use that.
		ScriptElement delegate = this.getDelegate();
		if (delegate != null)
		{
			delegate.emitCSharpRoot(writer);
			return;
		}

		writer.writeCall(this.getName()).newLine ();

		// Create delegate.
		String delegateName = "RSBRootKeyWord";
		{
			// The arguments are in the same order as the five-argument runtime constructor: name,
			// methods, language, body, operation.
			delegateName = writer.declare (delegateName, new Object [] { this.getName(), this.httpMethods, this.language,
				this.scriptBody, this.operation });
			
			// Without children, handlers or finally block, no methods are written.
			if (this.xmlNode.getChildren().size() <= 0 && this.exceptionHandlers.size() <= 0
					&& this.finallyBlock == null)
			{
				writer.mark (1).write ("/*#, null, null, null#*/)");
				
			} else {
				writer.mark (1).write ("/*@*/) {/*@*/").newLine ().indent ();
	
				// Write out "protected void executeChildren(RSBIntContext ..."
				this.emitCSharpExec (writer, true);
				
				// Write out "protected boolean processException (RSBException, RSBIntContext)"
				this.emitCSharpExceptionHandler (writer, true);
				
				// Write out "protected void executeFinally (RSBIntContext)" method.
				this.emitCSharpFinally (writer, true);

				// Write out the closer for this class.
				writer.unindent().write("/*@*/}/*@*//*#)#*/");			
			}
			// Back to normal scope.
			writer.endStatement();			
			
			// The generated delegate takes its file and working directory from the generated class
			// at runtime.
			writer.write(delegateName).write(".setFileBeingParsed(getFileBeingParsed())").endStatement();
			writer.write(delegateName).write(".setWorkingDirectory(getWorkingDirectory())").endStatement();

			// Write the Info object.
			if (this.getInfo() != null)
			{
				this.emitCSharpInfoObject(writer, delegateName);
			}

			// Write the Cache object.
			if (this.cache != null)
			{
				this.emitCSharpCache(writer, delegateName);
			}

			// Write the RSB assigned directives, if any.
			if (this.allowDirectives.size() > 0)
			{
				this.emitCSharpDirectives(writer, delegateName);
			}

			// Evaluate the expression
			writer.writeFormat ("RSBRootKeyWord.executeNode({0}, {1})", new String [] { delegateName, writer.getContextName() }).endStatement ();								
		}
		}
	
	private void emitCSharpGuard(CSharpCodeWriter writer) throws CrmException {

		if (!StringUtil.isNullOrEmpty(this.httpMethods)) {
			// The list is split on commas as given and each entry is uppercased. For example,
			// "get,post" yields two Equals checks joined by ||.
			String methodsArray[] = this.httpMethods.split(",");
			if (methodsArray != null && methodsArray.length > 0) {

				// Write out an "if (Request.HttpMethod.Equals(..."
				writer.write("if (");
				for (int i=0;i<methodsArray.length;i++) {
					if (i>0) {
						writer.newLine().write(" || ");
					}
					writer.write("Request.HttpMethod.Equals(\"" + methodsArray[i].toUpperCase() + "\", StringComparison.InvariantCultureIgnoreCase)");
				}
				writer.write(") {").newLine().indent();				
			}
		}			
		// Always written as the first block, so no Execute wrapper is generated here.
		this.emitCSharpBlock(writer, true);

		if (!StringUtil.isNullOrEmpty(this.httpMethods)) {
			// Write the trailer for the if statement.
			writer.unindent().write("}").newLine();
		}
	}
	
	private void emitJavaGuard(JavaCodeWriter writer) throws CrmException {
	
		String methodsArray[] = null;

		// If the element is limited to some HTTP methods...
		if (!StringUtil.isNullOrEmpty(this.httpMethods)) {

			methodsArray = this.httpMethods.split(",");
			if (methodsArray != null && methodsArray.length > 0) {

				// Write out an "if (request.getMethod().equalsIgnoreCase(..."
				writer.write("if (");
				for (int i=0;i<methodsArray.length;i++) {
					if (i>0) {
						writer.newLine().write(" || ");
					}
					writer.write("request.getMethod().equalsIgnoreCase(\"" + methodsArray[i].toUpperCase() + "\")");
				}
				writer.write(") {").newLine().indent();				
			}
		}
		
		// Emit the children.
		this.emitJavaBlock(writer, true);

		if (!StringUtil.isNullOrEmpty(this.httpMethods)) {

			// Write the trailer for the if statement.
			writer.unindent().write("}").newLine();
		}
		
	}

	public void emitCSharpConstructor(CSharpWriter writer, String className)
			throws CrmException
	{
		ScriptElement delegate = this.getDelegate();
		if (delegate != null)
		{
			delegate.emitCSharpConstructor(writer, className);
			return;
		}

		// Write the constructor.
		writer.writeFormat("public /*@*/{0}/*@*//*#{0}#*/() throws RSBException ", new String[] { className })
				.write("{").newLine().indent();

		// Write the call up the chain.
		writer.writeCall("super", this.getName(), this.httpMethods, this.language, this.scriptBody,
				this.operation).endStatement();

		// If there's Info, we need to instantiate it and add it.
		if (this.getInfo() != null)
		{
			this.emitCSharpInfoObject(writer, "this");
		}

		// If there's a cache, we add it.
		if (this.cache != null)
		{
			this.emitCSharpCache(writer, "this");
		}

		// Now write out "Directives" if needed.
		if (this.allowDirectives.size() > 0)
		{
			this.emitCSharpDirectives(writer, "this");
		}

		// All done now.
		writer.unindent().write("}").newLine().newLine();
	}

	/**
	 * Writes the info calls of a C# document.
	 */
	public void emitCSharpInfo(CSharpCodeWriter writer, String tableName) throws CrmException
	{
		ScriptElement delegate = this.getDelegate();
		if (delegate != null)
		{
			delegate.emitCSharpInfo(writer, tableName);
			return;
		}
		
		this.emitCSharpInfoCalls(writer, tableName);
	}

	/**
	 * Writes the info calls of a Java document.
	 */
	public void emitJavaInfo(JavaCodeWriter writer, String tableName)
			throws CrmException
	{
		ScriptElement delegate = this.getDelegate();
		if (delegate != null)
		{
			delegate.emitJavaInfo(writer, tableName);
			return;
		}

		this.emitJavaInfoCalls(writer, tableName);
	}

	public void emitCSharpExec(CSharpWriter writer, boolean isPrimary) throws CrmException {

		// If there is a delegate object, allow that to write the objects.
		ScriptElement delegate = this.getDelegate ();
		if (delegate != null) {
			delegate.emitCSharpExec (writer, isPrimary);
			return;
		}
		
		Vector children = this.xmlNode.getChildren();
		if (children.size() > 0) {
		
			// Write the first line to this exec method.
			if (isPrimary) {
				writer.write ("/*#, delegate#*//*@*/");
			} else {
				writer.write ("/*#override#*/").newLine ();
			}
			writer.write ("protected void executeChildren");
			if (isPrimary) {
				writer.write ("/*@*/");
				writer.pushContext ();
			}
			writer.write ("(RSBIntContext ");
			writer.writeContextName().write (") throws RSBException {").newLine ().indent ();
	
			// Add code to prevent CSRF attacks.
			if (!isPrimary)
			{
				String info = "true"; // default to true if an info element doesn't explicitly state otherwise
				if (this.info != null) {
					info = this.info.getSetting("PreventCSRF", "true");
				}
				if (info.equalsIgnoreCase("true")) {
					writer.write(
						"RSBHttpContext context = WebHttpContext.current();\n" +
						"    if (context != null && ctx.item.executingScript.size() <= 1) {\n" +							
						"      RSBHttpRequest request = context.getRequest();\n" +
						"      if (request != null) {\n" +
						"        String referer = request.getHeaderValue(\"referer\");\n" +
						"        String host = request.getHeaderValue(\"host\");\n" +
						"        if (CRSBUtils.isNullOrEmpty(referer) || !(referer + \"/\").substring(referer.indexOf(\"://\") + 3).startsWith((host == null ? \"\" : host) + \"/\")) {\n" +
						"          RSBHttpResponse response = context.getResponse();\n" +
						"          if (response != null) {\n" +
						"            response.setStatusCode(403);\n" +
						"          }\n" +
						"          return;\n" +
						"        }\n" +
						"      }\n" +
						"    }" 
					);
					writer.newLine();
				}

				String X_Frame_Options = "SAMEORIGIN"; // default to SAMEORIGIN if an info element doesn't explicitly state otherwise
				if (this.info != null) {
					X_Frame_Options = this.info.getSetting("X-Frame-Options", X_Frame_Options);
				}
				// Without an info the header is always SAMEORIGIN. With an info, an empty setting
				// or "Any" suppresses it.
				if (this.info == null || !StringUtil.isNullOrEmpty(X_Frame_Options) && !X_Frame_Options.equalsIgnoreCase("Any")) {
					writer.write(
						"RSBHttpContext context2 = WebHttpContext.current();\n" +
						"    if (context2 != null && ctx.item.executingScript.size() <= 1) {\n" +							
						"      RSBHttpResponse response = context2.getResponse();\n" +
						"      response.appendHeader(\"X-Frame-Options\", \"" + X_Frame_Options + "\");\n" +
						"    }" 
					);
					writer.newLine();
				}				
			}
			
			Enumeration enumeration = children.elements();
			while (enumeration.hasMoreElements())
			{
				ElementNode childNode = (ElementNode)enumeration.nextElement();
			
				ExecutableNode executable = (ExecutableNode)childNode.node;
				if (executable != null) {					
					executable.generate(writer);
				}						
			}
	
			// Close the exec method.
			writer.unindent ().write ("}").newLine ().newLine ();
			
			if (isPrimary) {
				writer.popContext();
			}
			
		} else {
			
			if (isPrimary) {
				// Write a null method.
				writer.write ("/*#, null#*/");
			}
		}
	}

	public void emitCSharpBlock(CSharpCodeWriter writer, boolean isFirstBlock) throws CrmException
	{
		ScriptElement delegate = this.getDelegate();
		if (delegate != null)
		{
			delegate.emitCSharpBlock(writer, isFirstBlock);
			return;
		}

		// If this is a stand-alone piece of code, we explicitly call
		// execute.
		if (!isFirstBlock)
		{
			writer.write(writer.getContextName()).write(".Execute(\"" + StringUtil.valueOrDefault(this.location, "") + "\", " + "delegate(RSBContext ")
					.write(writer.pushContext()).write(") {").newLine().indent();
		}

		// Write a normal call for each of the children we have.
		Vector children = this.xmlNode.getChildren();
		Enumeration enumeration = children.elements();
		while (enumeration.hasMoreElements()) {
			ElementNode childNode = (ElementNode)enumeration.nextElement();
			ExecutableNode executable = (ExecutableNode)childNode.node;
			if (executable != null) {
				executable.generate(writer);
			} 
		}

		// Some closing syntax for a standalone method.
		if (!isFirstBlock)
		{
			writer.popContext();
			writer.unindent().write("})").endStatement();
		}
	}

	public void emitJavaBlock(JavaCodeWriter writer, boolean isFirstBlock)
			throws CrmException
	{
		// If there is a delegate object, allow that to write the objects.
		ScriptElement delegate = this.getDelegate();
		if (delegate != null)
		{
			delegate.emitJavaBlock(writer, isFirstBlock);
			return;
		}

		// If this is a stand-alone piece of code, we explicitly call
		// execute.
		if (!isFirstBlock)
		{
			writer.write(writer.getContextName()).write(".execute(\"" + StringUtil.valueOrDefault(this.location, "") + "\", "
					+ "new RSBCallback() {").newLine().indent();
			writer.write("public void callback(RSBContext ").write(writer.pushContext()).write(")" + " throws Exception {").newLine()
					.indent();
		}

		// Write a normal call for each of the children we have.
		Vector children = this.xmlNode.getChildren();
		Enumeration enumeration = children.elements();
		while (enumeration.hasMoreElements())
		{
			ElementNode childNode = (ElementNode)enumeration.nextElement();

			ExecutableNode executable = (ExecutableNode)childNode.node;
			if (executable != null)
			{
				executable.generate(writer);				
			} 
		}

		// Some closing syntax is necessary for a stand-alone method.
		if (!isFirstBlock)
		{
			writer.popContext();

			// Close the RSBCallback
			writer.unindent().write("}").newLine();

			// Close the execute
			writer.unindent().write("})").endStatement();
		}
	}

	public void emitCSharpExceptionHandler(CSharpWriter writer, boolean isPrimary) throws CrmException
	{
		ScriptElement delegate = this.getDelegate();
		if (delegate != null)
		{
			delegate.emitCSharpExceptionHandler(writer, isPrimary);
			return;
		}

		if (this.exceptionHandlers.size() > 0)
		{
			// Write the first line of the processException method.
			if (isPrimary)
			{
				writer.write("/*#, delegate#*//*@*/");
			}
			else
			{
				writer.write("/*#override#*/").newLine();
			}
			writer.write("protected boolean processException");
			if (isPrimary) {
				writer.write("/*@*/");
				writer.pushContext();
			}
			// The reserved locals are released only after the method is closed.
			writer.write("(RSBException " + writer.localName("exr") + ", RSBIntContext ");
			writer.writeContextName().write(") throws RSBException {").newLine().indent();

			// Create a boolean value to store whether this exception was handled.
			writer.write("boolean ").write(writer.localName("caughtEx")).write(" = false").endStatement();

			// Write the guard for all exception handlers.
			writer.write("/*##if !OFFICE365#*/").newLine();
			
			for (int i = 0; i < this.exceptionHandlers.size(); i++)
			{
				ExceptionHandler handler = (ExceptionHandler)this.exceptionHandlers.elementAt(i);
				handler.generate(writer);
			}
			
			// Close the guard for all exception handlers.
			writer.write("/*##endif#*/").newLine();

			// Write return statement.
			writer.write("return caughtEx").endStatement();
			
			writer.unindent ().write ("}").newLine ().newLine ();
			
			writer.releaseLocal("caughtEx");
			writer.releaseLocal("exr");

			if (isPrimary) {
				writer.popContext();
			}
		}
		else
		{
			if (isPrimary) {
				// Write a null method.
				writer.write ("/*#, null#*/");
			}
		}
	}

	public void emitCSharpFinally(CSharpWriter writer, boolean isPrimary) throws CrmException
	{
		ScriptElement delegate = this.getDelegate();
		if (delegate != null)
		{
			delegate.emitCSharpFinally(writer, isPrimary);
			return;
		}

		if (this.finallyBlock != null) {		
			// Write the first line of the execFinally method.
			if (isPrimary)
			{
				writer.write("/*#, delegate#*//*@*/");
			}
			else
			{
				writer.write("/*#override#*/").newLine();
			}
			writer.write("protected void executeFinally");
			if (isPrimary) {
				writer.write("/*@*/");
				writer.pushContext();
			}
			writer.write("(RSBIntContext ");
			writer.writeContextName().write(") throws RSBException {").newLine().indent();

			this.finallyBlock.generate(writer);

			writer.unindent().write("}").newLine().newLine();			
			
			if (isPrimary) {
				writer.popContext();
			}
		}
		else
		{
			if (isPrimary) {
				// Write a null method.
				writer.write ("/*#, null#*/");
			}
		}
	}

	/**
	 * Writes the info object into the generated class.
	 */
	private void emitCSharpInfoObject (CSharpWriter writer, String mainName)
			throws CrmException
	{
		// Only if there is a section worth writing.
		if (this.getInfo() != null) 
		{
			// The info is rebuilt by deserializing its serialized form. Methods are set
			// separately, after getInfo above has recomputed them.
			String objName = writer.declare("RSBInfoImpl", 
					new Object [] {this.info.getTagName(), this.info.getTableName()});

			writer.endStatement();
			writer.write(objName).write(".setDefaultValidate(true)").endStatement();
			writer.write(objName).write(".deserializeFromString(").writeString(this.info.serialize()).write(")").endStatement();
			writer.write(objName).write(".setMethods(").writeString(this.info.getMethods()).write(")").endStatement();
			writer.writeFormat("{0}.setInfo({1})", new String [] {mainName, objName}).endStatement();
		}
	}
	
	/**
	 * Writes the info calls of a C# document.
	 */
	private void emitCSharpInfoCalls (CSharpCodeWriter writer, String tableQualifiedName)
			throws CrmException
	{
		// Only if there is a section worth writing.
		if (this.getInfo() != null)
		{
			// The default parent type is a connector.
			String parentType = "rsd";

			// If the 'tableName' is actually qualified a type, save that type
			// and strip it off.
			int index = tableQualifiedName.lastIndexOf('.');
			if (index > -1)
			{
				parentType = (tableQualifiedName.length() > (index + 1)) ? tableQualifiedName
						.substring(index + 1)
						: parentType;
				tableQualifiedName = tableQualifiedName.substring(0, index);
			}

			if (StringUtil.equalsIgnoreCase(parentType, "rsd"))
			{
				writer.write(writer.getContextName()).write(".SetTableInfo(\"").write(tableQualifiedName)
						.write("\", \"").write(this.info.name).write("\", \"")
						.write(this.info.title).write("\", \"")
						.write(this.info.description).write("\", \"")
						.write(this.info.accessRoles).write("\", \"")
						.write(this.info.accessUsers).write("\", \"")
						.write(this.info.remarks).write("\")").endStatement();
			}
			else if (StringUtil.equalsIgnoreCase(parentType, "rsb"))
			{
				writer.write(writer.getContextName()).write(".SetSpInfo(\"").write(tableQualifiedName)
						.write("\", \"").write(this.info.name).write("\", \"")
						.write(this.info.title).write("\", \"")
						.write(this.info.description).write("\", \"")
						.write(this.info.accessRoles).write("\", \"")
						.write(this.info.accessUsers).write("\", \"")
						.write(this.info.remarks).write("\")").endStatement();
			}
			else
			{
				throw new CrmException("compileInfo",
						"Unsupported type [" + parentType + "].");
			}

			// Write out a column info for all of the columns.
			for (int index_0 = 0; index_0 < this.info.columns.size(); index_0++)
			{
				ColumnInfo column = (ColumnInfo)this.info.columns.get(index_0);
				// Unnamed columns are skipped. The column name falls back to name, size falls back
				// to 0 when not numeric, and booleans are written in lower case.
				if (column != null && !StringUtil.isNullOrEmpty(column.name))
				{
					writer.write(writer.getContextName()).write(".SetColumnInfo(\"").write(tableQualifiedName)
							.write("\", \"").write(column.name).write("\", \"").write(
									StringUtil.isNullOrEmpty(column.columnName) ? column.name : column.columnName)
							.write("\", ").write(("" + column.primaryKey).toLowerCase())
							.write(", \"").write(column.type).write("\", ").write(
									"" + StringUtil.toInt(column.size, 0)).write(", ")
							.write(("" + column.readOnly).toLowerCase()).write(", \"").write(
									column.description).write("\")").endStatement();
				}
			}

			// Write out an input info for any input parameters specified to the
			// Info object.
			for (int index_1 = 0; index_1 < this.info.inputs.size(); index_1++)
			{
				ColumnInfo column = (ColumnInfo)this.info.inputs.get(index_1);
				if (column != null && !StringUtil.isNullOrEmpty(column.name))
				{
					writer.write(writer.getContextName()).write(".SetInputInfo(\"")
							.write(tableQualifiedName).write("\", \"").write(column.name)
							.write("\", \"").write(column.type).write("\", \"").write(column.description).write(
									"\")").endStatement();
				}
			}

			// Write out an output info for any output parameters specified to the
			// Info object.
			for (int index_2 = 0; index_2 < this.info.outputs.size(); index_2++)
			{
				ColumnInfo column = (ColumnInfo)this.info.outputs.get(index_2);
				if (column != null && !StringUtil.isNullOrEmpty(column.name))
				{
					writer.write(writer.getContextName()).write(".SetOutputInfo(\"")
							.write(tableQualifiedName).write("\", \"").write(column.name)
							.write("\", \"").write(column.type).write("\", \"").write(column.description).write(
									"\")").endStatement();
				}
			}
		}
	}

	/**
	 * Writes the info calls of a Java document.
	 */
	private void emitJavaInfoCalls(JavaCodeWriter writer, String tableName)
			throws CrmException
	{
		// Only if there is a section worth writing.
		if (this.getInfo() != null)
		{
			// The default parent type is a connector.
			String parentType = "rsd";

			// If the 'tableName' is actually qualified a type, save that type
			// and strip it off.
			int index = tableName.lastIndexOf('.');
			if (index > -1)
			{
				parentType = (tableName.length() > (index + 1)) ? tableName.substring(index + 1) : parentType;
				tableName = tableName.substring(0, index);
			}

			if (StringUtil.equalsIgnoreCase(parentType, "rsd"))
			{
				writer.write(writer.getContextName()).write(".setTableInfo(\"").write(tableName).write("\", \"")
						.write(this.info.name).write("\", \"").write(
								this.info.title).write("\", \"").write(this.info.description).write("\", \"").write(
								this.info.accessRoles).write("\", \"").write(this.info.accessUsers)
								.write("\", \"").write(this.info.remarks).write("\")").endStatement();
			} 
			else if (StringUtil.equalsIgnoreCase(parentType, "rsb"))
			{
				writer.write(writer.getContextName()).write(".setSpInfo(\"").write(tableName).write("\", \"").write(
						this.info.name).write("\", \"").write(this.info.title).write("\", \"").write(
						this.info.description).write("\", \"").write(this.info.accessRoles).write("\", \"").write(
						this.info.accessUsers).write("\", \"").write(this.info.remarks).write("\")").endStatement();
			} 
			else
			{
				throw new CrmException("compileInfo", "Unsupported type [" + parentType + "].");
			}

			// Write out a column info for all of the columns.
			for (int index_0 = 0; index_0 < this.info.columns.size(); index_0++)
			{
				ColumnInfo column = (ColumnInfo)this.info.columns.get(index_0);
				if (column != null && !StringUtil.isNullOrEmpty(column.name))
				{
					writer.write(writer.getContextName()).write(".setColumnInfo(\"").write(tableName).write("\", \"").write(
							column.name).write("\", \"").write(StringUtil.isNullOrEmpty(column.columnName) ? column.name : column.columnName)
							.write("\", ").write(("" + column.primaryKey).toLowerCase()).write(", \"").write(
									column.type).write("\", ").write("" + StringUtil.toInt(column.size, 0)).write(", ").write(
									("" + column.readOnly).toLowerCase()).write(", \"").write(
									column.description).write("\")").endStatement();
				}
			}

			// Write out an input info for any input parameters specified to the
			// Info object.
			for (int index_1 = 0; index_1 < this.info.inputs.size(); index_1++)
			{
				ColumnInfo column = (ColumnInfo)this.info.inputs.get(index_1);
				if (column != null && !StringUtil.isNullOrEmpty(column.name))
				{
					writer.write(writer.getContextName()).write(".setInputInfo(\"").write(tableName).write("\", \"").write(
							column.name).write("\", \"").write(column.type).write("\", \"").write(
									column.description).write("\")").endStatement();
				}
			}

			// Write out an output info for any output parameters specified to the
			// Info object.
			for (int index_2 = 0; index_2 < this.info.outputs.size(); index_2++)
			{
				ColumnInfo column = (ColumnInfo)this.info.outputs.get(index_2);
				if (column != null && !StringUtil.isNullOrEmpty(column.name))
				{
					writer.write(writer.getContextName()).write(".setOutputInfo(\"").write(tableName).write("\", \"").write(
							column.name).write("\", \"").write(column.type).write("\", \"").write(
									column.description).write("\")").endStatement();
				}
			}
		}
	}
	
	/**
	 * Emits the cache.
	 */	
	private void emitCSharpCache(CSharpWriter writer, String contained) throws CrmException {
		if (this.cache != null) {
			writer.writeFormat("{0}.setCache({1})", new String [] { contained, this.cache.compile(writer) }).endStatement();
		}
	}
	
	/**
	 * Emits access directives.
	 */
	private void emitCSharpDirectives(CSharpWriter writer, String contained)	throws CrmException {
		Enumeration enumeration = this.allowDirectives.elements();
		while (enumeration.hasMoreElements()) {
			AllowDirective directive = (AllowDirective)enumeration.nextElement();
			writer.writeFormat("{0}.addDirective({1})", new String [] { contained, directive.compile(writer) }).endStatement();
		}
	}

	public String getFileBeingParsed()
	{
		return this.fileBeingParsed;
	}

	public void setFileBeingParsed(String filename)
	{
		this.fileBeingParsed = filename;
	}
	
	public String getWorkingDirectory()
	{
		return this.workingDirectory;
	}

	public void setWorkingDirectory(String directory)
	{
		this.workingDirectory = directory;
	}

	public String getSourceName()
	{
		return this.location;
	}
	
	/**
	 * Method that sets the location on itself and all of the 
	 * child elements which support it.
	 */
	public void setLocation(String value)
	{
		// The location is pushed to the cache and the directives, but not to child script
		// elements.
		this.location = value;

		if (this.cache != null)
		{
			this.cache.setLocation(this.location);
		}
		if (this.allowDirectives != null)
		{
			for (int i = 0; i < this.allowDirectives.size(); i++)
			{
				((AllowDirective)this.allowDirectives.get(i)).setLocation(this.location);
			}
		}
	}
}
