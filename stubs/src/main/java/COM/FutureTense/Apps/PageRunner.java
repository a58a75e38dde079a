package COM.FutureTense.Apps;

// Stand-in for the host platform's page engine: runs a page file, a tag a line, against one
// request context (HostICS), then prints every variable, registered list and object. Not the
// host's code. A line is one of
//   <area:tag a="v" .../>        the JSP tag com.zalralix.gator.jsp.<area>.<Tag>, a setter an attribute
//   <seed:Class method="m" .../> the seed com.zalralix.gator.seed.<Class>, by startTag
//   <rae:Class .../>             the remote seed com.zalralix.gator.rae.<Class>, by Execute; prints its output
//   <host:setvar name="n" value="v"/>                   sets a variable
//   <host:setlist name="n" columns="a,b" rows="1,2|3,4"/> registers a list (rows split by |, cells by ,)
//   <host:listget list="l" column="c" row="1" varname="v"/> sets a variable to a list's value (row from 1)
//   <host:property name="n" value="v"/>                 sets a setting over the ini files
//   <host:properties class="..."/>                      lists a property declaration class's entries
//   <asset:register type="T" class="..."/>   registers an asset type with its manager class, installs it
//   <asset:manager type="T" name="m"/>       stores the type's manager as object m
//   <asset:create type="T" name="a"/>        stores a new asset as object a
//   <asset:set name="a" field="f" value="v"/>, <asset:save type="T" name="a" varname="id"/>,
//   <asset:load type="T" id="1" name="a"/>, <asset:delete type="T" id="1"/>,
//   <asset:print name="a"/>                  scatters the asset's fields to variables a:field and prints them
//   <asset:gather name="a"/>                 gathers the asset's fields from variables a:field, as a form post does
//   <asset:place type="T" id="2" parent="1" rank="1" code="c"/>  places (or moves) the asset's site plan node under
//                                            the parent's node (the root of publication $(pubid) without one)
//   <asset:children type="T" id="1" listname="l" placed="-"/>  registers the asset's child nodes (the placed ones)
//   <asset:amcreate type="T" varname="id" f="v" .../>  adds an asset of a simple (asset maker) type: a
//                                            row of table T (made when missing) whose text columns are f ...;
//                                            asset:load of a type with no manager loads one
// A JSP tag line ending in ">" rather than "/>" opens the tag: the tag lines up to its closing line
// "</area:tag>" are nested in it (their parent tag), and it runs at the closing line.
// Class names match without regard to case; "$(name)" in a value is replaced by that variable.
// Blank lines and lines starting with # or <!-- are skipped.

import COM.FutureTense.Apps.Properties.Descriptions;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.site.SitePlanNode;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageRunner
{
	private static final Pattern TAG = Pattern.compile("<(\\w+):(\\w+)((?:\\s+[\\w.-]+\\s*=\\s*\"[^\"]*\")*)\\s*/?>");
	private static final Pattern ATTR = Pattern.compile("([\\w.-]+)\\s*=\\s*\"([^\"]*)\"");
	private static final Pattern CLOSE = Pattern.compile("</(\\w+):(\\w+)\\s*>");
	private static final Pattern VAR = Pattern.compile("\\$\\((\\w[\\w.]*)\\)");

	private final HostICS ics;
	private final PrintStream out;
	private final ArrayDeque<Object> open = new ArrayDeque<Object>();

	public PageRunner(HostICS ics, PrintStream out)
	{
		this.ics = ics;
		this.out = out;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length != 1) {
			System.err.println("usage: PageRunner <page file>");
			System.exit(2);
		}
		HostICS ics = new HostICS(null);
		PageRunner runner = new PageRunner(ics, System.out);
		try {
			runner.runPage(Files.readAllLines(new File(args[0]).toPath()));
			runner.printResults();
		} finally {
			ics.close();
		}
	}

	/** Runs each line of the page in turn. */
	public void runPage(List<String> lines) throws Exception
	{
		for (String line : lines) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#") || line.startsWith("<!--"))
				continue;
			runLine(line);
		}
	}

	public void runLine(String line) throws Exception
	{
		Matcher m = TAG.matcher(line);
		boolean close = CLOSE.matcher(line).matches() && !open.isEmpty();
		if (!m.matches() && !close) {
			out.println("! not a tag: " + line);
			return;
		}
		int logged = ics.getLog().size();
		ics.ClearErrno();
		try {
			if (close) {
				Object t = open.pop();
				t.getClass().getMethod("doTag", COM.FutureTense.Interfaces.ICS.class).invoke(t, ics);
			} else {
				Map<String, String> attrs = new LinkedHashMap<String, String>();
				Matcher a = ATTR.matcher(m.group(3));
				while (a.find())
					attrs.put(a.group(1), substitute(unescape(a.group(2))));
				run(m.group(1), m.group(2), attrs, !line.endsWith("/>"));
			}
		} catch (ClassNotFoundException e) {
			out.println("! no such tag: " + line);
			return;
		}
		for (String msg : ics.getLog().subList(logged, ics.getLog().size()))
			out.println("  log: " + msg);
		if (ics.GetErrno() != 0)
			out.println("! errno " + ics.GetErrno() + " after " + line);
	}

	private void run(String area, String tag, Map<String, String> attrs, boolean opens) throws Exception
	{
		if (area.equals("host")) {
			runHostTag(tag, attrs);
		} else if (area.equals("asset")) {
			try {
				runAssetTag(tag, attrs);
			} catch (AssetException e) {
				out.println("! " + e.getMessage());
			}
		} else if (area.equals("seed") || area.equals("rae")) {
			FTValList in = new FTValList();
			for (Map.Entry<String, String> e : attrs.entrySet())
				in.setValString(e.getKey(), e.getValue());
			Object seed = findClass("com.zalralix.gator." + area, tag).getDeclaredConstructor().newInstance();
			if (area.equals("seed")) {
				seed.getClass().getMethod("startTag", COM.FutureTense.Interfaces.ICS.class, FTValList.class).invoke(seed, ics, in);
			} else {
				FTValList result = new FTValList();
				seed.getClass().getMethod("Execute", FTValList.class, FTValList.class).invoke(seed, in, result);
				for (Enumeration e = result.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					Object v = result.getVal(key).GetObj();
					if (v instanceof IList)
						printList(key, (IList) v);
					else
						out.println("  " + key + " = " + v);
				}
			}
		} else {
			Object t = findClass("com.zalralix.gator.jsp." + area, tag).getDeclaredConstructor().newInstance();
			for (Map.Entry<String, String> e : attrs.entrySet())
				callSetter(t, e.getKey(), e.getValue());
			if (!open.isEmpty())
				t.getClass().getMethod("setBaseSeedParent", com.zalralix.basic.seed.BaseSeed.class).invoke(t, open.peek());
			if (opens) {
				open.push(t);
				return;
			}
			t.getClass().getMethod("doTag", COM.FutureTense.Interfaces.ICS.class).invoke(t, ics);
		}
	}

	private void runHostTag(String tag, Map<String, String> attrs) throws Exception
	{
		if (tag.equals("setvar")) {
			if ("session".equals(attrs.get("scope")))
				ics.SetSSVar(attrs.get("name"), attrs.get("value"));
			else
				ics.SetVar(attrs.get("name"), attrs.get("value"));
		} else if (tag.equals("setlist")) {
			TableList list = new TableList(attrs.get("name"), attrs.get("columns").split(",", -1));
			String rows = attrs.get("rows");
			if (rows != null && rows.length() > 0)
				for (String row : rows.split("\\|", -1))
					list.addRow(row.split(",", -1));
			ics.RegisterList(attrs.get("name"), list);
		} else if (tag.equals("listget")) {
			IList list = ics.GetList(attrs.get("list"));
			list.moveTo(Integer.parseInt(attrs.getOrDefault("row", "1")));
			ics.SetVar(attrs.get("varname"), list.getValue(attrs.get("column")));
		} else if (tag.equals("property")) {
			ics.setProperty(attrs.get("name"), attrs.get("value"));
		} else if (tag.equals("properties")) {
			Descriptions d = (Descriptions) Class.forName(attrs.get("class")).getDeclaredConstructor().newInstance();
			d.initTheVector();
			for (String[] entry : d.getEntries())
				out.println("  [" + entry[3] + "] " + entry[0] + " = " + entry[2] + "\n      " + entry[1].trim().replace("\n", "\n      "));
		} else {
			throw new ClassNotFoundException(tag);
		}
	}

	/** The platform's own admin actions on asset types and assets. */
	private void runAssetTag(String tag, Map<String, String> attrs) throws Exception
	{
		String type = attrs.get("type"), name = attrs.get("name");
		IAssetManager am = tag.equals("register") || type == null ? null : AssetTypeManagerFactory.getATM(ics).locateAssetManager(type);
		Object o = name == null ? null : ics.GetObj(name);
		ComplexAsset asset = o instanceof ComplexAsset ? (ComplexAsset) o : null;
		if (tag.equals("register")) {
			AssetTypeManagerFactory.register(ics, type, attrs.get("class"), new File(ics.GetProperty("ft.datadir"), type).getPath(), "");
		} else if (tag.equals("manager")) {
			ics.SetObj(name, am);
		} else if (tag.equals("create")) {
			ics.SetObj(name, am.newAsset());
		} else if (tag.equals("set")) {
			asset.set(attrs.get("field"), attrs.get("value"));
		} else if (tag.equals("save")) {
			am.save(asset, false);
			if (attrs.get("varname") != null)
				ics.SetVar(attrs.get("varname"), asset.getAssetID());
		} else if (tag.equals("load")) {
			ics.SetObj(name, ics.loadAsset(type, attrs.get("id")));
			if (ics.GetObj(name) == null)
				out.println("! no " + type + " asset " + attrs.get("id"));
		} else if (tag.equals("amcreate")) {
			String varname = attrs.remove("varname"), id = ics.genID(true);
			attrs.remove("type");
			StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
			ics.update("CREATE TABLE IF NOT EXISTS " + type + " (id BIGINT PRIMARY KEY)");
			for (String f : attrs.keySet()) {
				ics.update("ALTER TABLE " + type + " ADD COLUMN IF NOT EXISTS " + f + " VARCHAR(4000)");
				cols.append(", ").append(f);
				marks.append(", ?");
			}
			List<Object> values = new ArrayList<Object>(attrs.values());
			values.add(0, id);
			ics.update("INSERT INTO " + type + " (id" + cols + ") VALUES (?" + marks + ")", values.toArray());
			ics.SetVar(varname, id);
		} else if (tag.equals("delete")) {
			am.delete(attrs.get("id"));
		} else if (tag.equals("gather")) {
			asset.gather(ics, name, true, null);
		} else if (tag.equals("place")) {
			SitePlanNode node = SitePlanNode.Load(ics, Long.valueOf(((ISitePlan) am.load(attrs.get("id"))).GetSiteNodeId(ics)));
			String parent = attrs.get("parent");
			node.SetParent(parent == null ? SitePlanNode.GetPubRoot(ics, ics.GetVar("pubid"))
					: SitePlanNode.Load(ics, Long.valueOf(((ISitePlan) am.load(parent)).GetSiteNodeId(ics))));
			if (attrs.get("rank") != null)
				node.SetNodeRank(Integer.valueOf(attrs.get("rank")));
			if (attrs.get("code") != null)
				node.SetNodeCode(attrs.get("code"));
			node.Save(ics);
		} else if (tag.equals("children")) {
			ics.RegisterList(attrs.get("listname"), am.load(attrs.get("id")).Children(ics, null, null, null, attrs.get("placed"), null));
		} else if (tag.equals("print")) {
			asset.scatter(ics, name, true, null);
			for (Map.Entry<String, String> e : ics.getVars().entrySet())
				if (e.getKey().startsWith(name + ":"))
					out.println("  " + e.getKey() + " = " + e.getValue());
		} else {
			throw new ClassNotFoundException(tag);
		}
	}

	/** Calls the setter the attribute names (setName for name), with an int where it takes one. */
	private void callSetter(Object tag, String attr, String value) throws Exception
	{
		for (Method m : tag.getClass().getMethods()) {
			if (m.getName().equalsIgnoreCase("set" + attr) && m.getParameterCount() == 1) {
				Class<?> type = m.getParameterTypes()[0];
				if (type == String.class)
					m.invoke(tag, value);
				else if (type == int.class)
					m.invoke(tag, Integer.parseInt(value));
				else
					continue;
				return;
			}
		}
		out.println("! " + tag.getClass().getSimpleName() + " has no attribute " + attr);
	}

	private String substitute(String value)
	{
		Matcher m = VAR.matcher(value);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			String v = ics.GetVar(m.group(1));
			m.appendReplacement(b, Matcher.quoteReplacement(v == null ? "" : v));
		}
		m.appendTail(b);
		return b.toString();
	}

	private static String unescape(String s)
	{
		return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/** The class of the package whose simple name matches, without regard to case. */
	static Class<?> findClass(String pkg, String simpleName) throws Exception
	{
		try {
			return Class.forName(pkg + "." + simpleName);
		} catch (ClassNotFoundException e) {
			// try the other spellings below
		}
		String path = pkg.replace('.', '/');
		for (Enumeration<URL> urls = PageRunner.class.getClassLoader().getResources(path); urls.hasMoreElements();) {
			URL url = urls.nextElement();
			List<String> names = new ArrayList<String>();
			if (url.getProtocol().equals("file")) {
				String[] files = new File(url.toURI()).list();
				if (files != null)
					for (String f : files)
						names.add(f);
			} else if (url.getProtocol().equals("jar")) {
				for (Enumeration<JarEntry> en = ((JarURLConnection) url.openConnection()).getJarFile().entries(); en.hasMoreElements();) {
					String n = en.nextElement().getName();
					if (n.startsWith(path + "/") && n.indexOf('/', path.length() + 1) < 0)
						names.add(n.substring(path.length() + 1));
				}
			}
			for (String n : names)
				if (n.equalsIgnoreCase(simpleName + ".class"))
					return Class.forName(pkg + "." + n.substring(0, n.length() - 6));
		}
		throw new ClassNotFoundException(pkg + "." + simpleName);
	}

	/** Prints every variable, registered list and object. */
	public void printResults() throws Exception
	{
		out.println("== variables");
		for (Map.Entry<String, String> e : ics.getVars().entrySet())
			out.println("  " + e.getKey() + " = " + e.getValue());
		out.println("== lists");
		for (Map.Entry<String, IList> e : ics.getLists().entrySet())
			printList(e.getKey(), e.getValue());
		out.println("== objects");
		for (Map.Entry<String, Object> e : ics.getObjects().entrySet())
			out.println("  " + e.getKey() + " : " + e.getValue().getClass().getName());
	}

	private void printList(String name, IList list) throws Exception
	{
		StringBuilder cols = new StringBuilder();
		for (int c = 0; c < list.numColumns(); c++)
			cols.append(c == 0 ? "" : ", ").append(list.getColumnName(c));
		out.println("  " + name + " (" + list.numRows() + " rows): " + cols);
		for (int r = 1; list.moveToRow(3, r); r++) {
			StringBuilder row = new StringBuilder();
			for (int c = 0; c < list.numColumns(); c++)
				row.append(c == 0 ? "" : " | ").append(list.getValue(list.getColumnName(c)));
			out.println("    " + r + ": " + row);
		}
	}
}
