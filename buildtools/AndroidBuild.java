// Android build step for the Maven build (JDK only): AAR classes and resources, aapt (R + resource apk),
// binding classes generated from the layouts, and Robolectric's test_config.properties.
// Usage: java buildtools/AndroidBuild.java <basedir> <build.dir> <android-all.jar>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Every helper reads the static paths and package that main sets first, and main runs its five
 * steps in a fixed order: AAR extraction, copying the app resources, aapt with the R classes, the
 * binding sources, then the Robolectric properties.
 */
public class AndroidBuild {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * The helpers below read these paths instead of taking them as arguments, so they are set once
     * at the start of main and must not be used before that.
     */
    static Path base, out, classes, aarDir;
    /**
     * Used as the package of the app's R class, as the prefix of the binding package, as the test
     * config's custom package, and it is removed from the extra R packages.
     */
    static String appPkg;

    public static void main(String[] a) throws Exception {
        base = Paths.get(a[0]).toAbsolutePath();
        out = Paths.get(a[1]).toAbsolutePath();
        classes = out.resolve("classes");
        aarDir = out.resolve("aars");
        Files.createDirectories(classes);
        String manifest = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        // Takes the first package attribute inside the opening manifest tag; without one, a fixed
        // default name is used and later written into the copied manifest.
        Matcher pm = Pattern.compile("<manifest[^>]*?package=\"([^\"]+)\"").matcher(manifest);
        appPkg = pm.find() ? pm.group(1) : "com.beldera.app";

        // 1. AARs: classes, res, assets, packages (cached on the list of AARs)
        List<Path> aars = list(aarDir).filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        // The AAR cache key is one "name:byteLength" line per AAR, in sorted path order, so the
        // same set of files in any listing order gives the same key.
        String aarKey = aars.stream().map(p -> p.getFileName() + ":" + p.toFile().length()).collect(Collectors.joining("\n"));
        Path aarStamp = out.resolve("android/aars.stamp");
        List<String> rPkgs;
        // The stamp holds the key, a "\n--\n" separator, then the package list; matching on the
        // separator too stops a key that is only a prefix of the stored one from counting as a
        // hit.
        if (Files.exists(aarStamp) && Files.readString(aarStamp).startsWith(aarKey + "\n--\n")) {
            // Skips the key plus the four separator characters; for aarKey "a.aar:10" the packages
            // start at index 12.
            rPkgs = List.of(Files.readString(aarStamp).substring(aarKey.length() + 4).split("\n"));
        } else {
            rPkgs = extractAars(aars);
            Files.createDirectories(aarStamp.getParent());
            Files.writeString(aarStamp, aarKey + "\n--\n" + String.join("\n", rPkgs));
        }

        // 2. App resources (layout wrappers stripped) and manifest
        Path appRes = out.resolve("android/app-res");
        // The copy is rebuilt from empty, so resources deleted from src/main/res don't survive in
        // it.
        deleteTree(appRes);
        Path srcRes = base.resolve("src/main/res");
        // Walks exactly two levels, resource-type folders and then their files; list returns
        // nothing for a plain file, so files lying directly in res are not copied.
        for (Path f : list(srcRes).flatMap(d -> list(d)).collect(Collectors.toList())) {
            Path dst = appRes.resolve(srcRes.relativize(f).toString());
            Files.createDirectories(dst.getParent());
            String dir = f.getParent().getFileName().toString();
            // Value files are copied unchanged, while other XML gets every "@id/" reference turned
            // into "@+id/" so that aapt creates the id wherever it is used.
            if (f.toString().endsWith(".xml") && !dir.startsWith("values")) {
                String x = Files.readString(f).replace("\"@id/", "\"@+id/");
                // stripLayout parses the original file, so for data-binding layouts its output
                // replaces x entirely.
                if (dir.startsWith("layout") && (x.contains("<layout") || x.contains("@{"))) x = stripLayout(f);
                Files.writeString(dst, x);
            } else Files.copy(f, dst);
        }
        // The package attribute is added only when the manifest tag lacks one; (?s) lets the match
        // run across line breaks.
        if (!manifest.matches("(?s).*<manifest[^>]*package=.*")) manifest = manifest.replaceFirst("<manifest", "<manifest package=\"" + appPkg + "\"");
        // A uses-sdk element is inserted just before application only when the manifest has none.
        if (!manifest.contains("<uses-sdk")) manifest = manifest.replaceFirst("<application", "<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"34\"/>\n    <application");
        manifest = manifest.replace("${applicationId}", appPkg);
        Path mf = out.resolve("android/AndroidManifest.xml");
        Files.writeString(mf, manifest);

        // 3. aapt + R classes (cached on the inputs)
        StringBuilder key = new StringBuilder(aarKey).append(manifest);
        // The resource key is the AAR key, the final manifest text, and one "path:contentHash"
        // line per copied file; sorting makes it independent of walk order.
        try (Stream<Path> s = Files.walk(appRes)) {
            for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                key.append(appRes.relativize(p)).append(':').append(Arrays.hashCode(Files.readAllBytes(p))).append('\n');
        }
        Path resStamp = out.resolve("android/res.stamp"), apk = out.resolve("android/app.ap_");
        // The stored value is the hex hash of the whole key followed by its decimal length.
        String keyHash = Integer.toHexString(key.toString().hashCode()) + key.length();
        // aapt reruns when the stamp is missing or differs, or when the resource apk is gone.
        if (!(Files.exists(resStamp) && Files.readString(resStamp).equals(keyHash) && Files.exists(apk))) {
            // The stamp is removed before aapt and written only after it succeeds, so a failed run
            // is retried next time.
            Files.deleteIfExists(resStamp);
            long t0 = System.currentTimeMillis();
            aapt(mf, appRes, apk, rPkgs);
            Files.writeString(resStamp, keyHash);
            // The count is the AAR packages plus the app's own R class.
            System.out.println("[android] aapt and " + (rPkgs.size() + 1) + " R classes: " + (System.currentTimeMillis() - t0) / 1000 + " s");
        } else System.out.println("[android] resources unchanged: aapt skipped");

        // 4. Binding classes
        genBindings(srcRes);

        // 5. Robolectric config
        Path tc = out.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(tc.getParent());
        // out was made absolute in main, so Robolectric gets absolute paths to the manifest and
        // the resource apk.
        Files.writeString(tc, "android_merged_manifest=" + mf + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=" + appPkg + "\n");
    }

    // ---------------------------------------------------------------- AARs
    static final String[][] JETIFY = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    /**
     * Rebuilds the AAR resource and asset folders from empty and puts every AAR's classes into the
     * shared classes folder. It returns the manifest packages that some extracted class refers to
     * as pkg/R$type, without appPkg, in first-seen order.
     */
    static List<String> extractAars(List<Path> aars) throws Exception {
        Path resRoot = out.resolve("android/aar-res"), assets = out.resolve("android/assets");
        deleteTree(resRoot);
        deleteTree(assets);
        Files.createDirectories(assets);
        Set<String> pkgs = new LinkedHashSet<>(), rRefs = new HashSet<>();
        // Scans raw class bytes; for "androidx/appcompat/R$string" the group is
        // "androidx/appcompat", which is stored as "androidx.appcompat".
        Pattern rRef = Pattern.compile("([a-zA-Z0-9_/]+)/R\\$[a-z]+");
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // Rewriting of support-library names is chosen by file name: AARs starting with
            // "androidx." or "com.google.android.material" are left as they are.
            boolean jetify = !name.startsWith("androidx.") && !name.startsWith("com.google.android.material");
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    byte[] b = z.getInputStream(e).readAllBytes();
                    if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(b, StandardCharsets.UTF_8));
                        if (m.find()) pkgs.add(m.group(1));
                    } else if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                        unjar(b, name, jetify, rRef, rRefs);
                    } else if (n.startsWith("res/")) {
                        // Each AAR gets its own aar-res/<name>/res tree, which aapt later picks up
                        // as a separate -S folder.
                        write(resRoot.resolve(name).resolve(n), fixAarXml(n, b));
                    } else if (n.startsWith("assets/")) {
                        // Assets from all AARs share one folder, with the 7-character "assets/"
                        // prefix dropped; a later AAR's file at the same path overwrites an
                        // earlier one.
                        write(assets.resolve(n.substring(7)), b);
                    }
                }
            }
        }
        pkgs.remove(appPkg);
        // Keeps only the packages whose R class is actually referenced, so aapt generates no
        // unused R classes.
        pkgs.retainAll(rRefs);
        return new ArrayList<>(pkgs);
    }

    /**
     * Copies one embedded jar into the classes folder, skipping jar manifests, signature files and
     * module-info.class, and collects the R packages its classes reference.
     */
    static void unjar(byte[] jar, String aar, boolean jetify, Pattern rRef, Set<String> rRefs) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)") || n.equals("module-info.class")) continue;
                byte[] b = zin.readAllBytes();
                // Module files are renamed with the AAR name so that files with the same name in
                // different AARs don't overwrite each other; "META-INF/core.kotlin_module" in
                // foo.aar becomes "META-INF/foo_core.kotlin_module".
                if (n.endsWith(".kotlin_module")) n = "META-INF/" + aar + "_" + Paths.get(n).getFileName();
                if (n.endsWith(".class")) {
                    // ISO-8859-1 maps each byte to exactly one char, so the regex can search the
                    // binary class file for the ASCII names in its constant pool.
                    String s = new String(b, StandardCharsets.ISO_8859_1);
                    for (Matcher m = rRef.matcher(s); m.find(); ) rRefs.add(m.group(1).replace('/', '.'));
                    if (jetify && s.contains("android/support/")) b = jetify(b);
                }
                write(classes.resolve(n), b);
            }
        }
    }

    // Rewrites android/support names in a class file's constant pool (CONSTANT_Utf8 entries only).
    static byte[] jetify(byte[] c) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        // Copies the magic number and the minor and major versions unchanged.
        o.writeInt(in.readInt()); o.writeShort(in.readUnsignedShort()); o.writeShort(in.readUnsignedShort());
        // The constant pool count is one more than the number of slots; entries are numbered from
        // 1, so the loop stops at n-1.
        int n = in.readUnsignedShort();
        o.writeShort(n);
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte();
            o.writeByte(tag);
            switch (tag) {
                // CONSTANT_Utf8 entries are mapped in JETIFY order, so the specific ViewPager
                // entry must stay ahead of the general "android/support/v4/view/" prefix, or
                // ViewPager would end up under androidx/core/view. writeUTF writes the new length,
                // because class files use the same modified UTF-8 with a two-byte length.
                case 1: { String s = in.readUTF(); for (String[] m : JETIFY) s = s.replace(m[0], m[1]); o.writeUTF(s); break; }
                // Entries whose body is four bytes: integer, float, the three member references,
                // name-and-type, dynamic and invokedynamic.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: o.writeInt(in.readInt()); break;
                // Long and double constants take two pool slots, so the index skips one.
                case 5: case 6: o.writeLong(in.readLong()); i++; break;
                // Entries holding one two-byte index: class, string, method type, module and
                // package.
                case 7: case 8: case 16: case 19: case 20: o.writeShort(in.readUnsignedShort()); break;
                // A method handle is a one-byte kind followed by a two-byte index.
                case 15: o.writeByte(in.readUnsignedByte()); o.writeShort(in.readUnsignedShort()); break;
                // An unknown tag has no known length, so the rest of the pool can't be read.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool is copied byte for byte; it refers to the pool only by index,
        // and those indexes are unchanged.
        in.transferTo(o);
        o.flush();
        return bo.toByteArray();
    }

    // Makes AAR resource XML acceptable to aapt 1.
    static byte[] fixAarXml(String n, byte[] b) {
        // Non-XML resources such as images pass through untouched.
        if (!n.endsWith(".xml")) return b;
        String x = new String(b, StandardCharsets.UTF_8);
        if (n.startsWith("res/values")) {
            // Turns id declarations into generic items: <id name="x"/> becomes <item type="id"
            // name="x"/>, and the form with a body keeps its text inside the item.
            x = x.replaceAll("<id(\\s+name=\"[^\"]*\")\\s*/>", "<item type=\"id\"$1/>")
                 .replaceAll("<id(\\s+name=\"[^\"]*\")\\s*>([^<]*)</id>", "<item type=\"id\"$1>$2</item>");
            // [^/]> leaves self-closing declare-styleable tags out; each body is rewritten by
            // fixStyleable, and quoteReplacement keeps any $ or backslash in it literal.
            Matcher m = Pattern.compile("(?s)(<declare-styleable[^>]*[^/]>)(.*?)(</declare-styleable>)").matcher(x);
            StringBuffer sb = new StringBuffer();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + fixStyleable(m.group(2)) + m.group(3)));
            m.appendTail(sb);
            x = sb.toString();
        } else x = x.replace("\"@id/", "\"@+id/");
        return x.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Inside one styleable, keeps only the first attr of each name; an attr named with "android:"
     * is reduced to a bare reference without format or body. Two <attr name="color"
     * format="color"/> lines leave one, and <attr name="android:text" format="string"/> becomes
     * <attr name="android:text"/>.
     */
    static String fixStyleable(String body) {
        Set<String> seen = new HashSet<>();
        // Matches both self-closing attrs and attrs with a body such as enum or flag children.
        Matcher m = Pattern.compile("(?s)<attr\\b([^>]*?)(/>|>(.*?)</attr>)").matcher(body);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Matcher nm = Pattern.compile("name=\"([^\"]+)\"").matcher(m.group(1));
            String name = nm.find() ? nm.group(1) : "";
            // A nameless attr is recorded under "" in seen.
            String r = !seen.add(name) ? "" : name.startsWith("android:") ? "<attr name=\"" + name + "\"/>" : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---------------------------------------------------------------- aapt
    static void aapt(Path mf, Path appRes, Path apk, List<String> rPkgs) throws Exception {
        // R sources are regenerated from empty, so R classes for packages no longer listed
        // disappear.
        Path rDir = out.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m puts R.java under package folders in -J; the app's res folder is passed first, then
        // each AAR's res folder in sorted name order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
            "-M", mf.toString(), "-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString(), "-S", appRes.toString()));
        for (Path r : list(out.resolve("android/aar-res")).sorted().map(p -> p.resolve("res")).filter(Files::isDirectory).collect(Collectors.toList()))
            cmd.addAll(List.of("-S", r.toString()));
        cmd.addAll(List.of("-A", out.resolve("android/assets").toString()));
        // --extra-packages takes a colon-separated list, and aapt writes an R class for each of
        // those packages as well.
        if (!rPkgs.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", rPkgs)));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe can't stall aapt; on failure the log
        // is printed line by line.
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            log.lines().filter(l -> !l.isBlank()).forEach(l -> System.out.println("[ERROR] aapt: " + l));
            throw new RuntimeException("aapt failed");
        }
        List<File> rFiles;
        try (Stream<Path> s = Files.walk(rDir)) { rFiles = s.filter(f -> f.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList()); }
        JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = jc.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            // two halves on two threads: the R sources are large
            List<List<File>> halves = List.of(rFiles.subList(0, rFiles.size() / 2), rFiles.subList(rFiles.size() / 2, rFiles.size()));
            // An empty half counts as compiled; each half is compiled without annotation
            // processing or debug info into the shared classes folder.
            List<Boolean> ok = halves.parallelStream().map(h -> h.isEmpty() || jc.getTask(null, fm,  null,
                List.of("-d", classes.toString(), "-nowarn", "-proc:none", "-g:none", "--release", "17"), null,
                fm.getJavaFileObjectsFromFiles(h)).call()).collect(Collectors.toList());
            if (ok.contains(false)) throw new RuntimeException("R compile failed");
        }
    }

    // ---------------------------------------------------------------- layouts
    static Document parse(Path f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
    }

    /**
     * Returns the root itself unless it is <layout>; otherwise the first child element that isn't
     * <data>, and an exception when there is none.
     */
    static Element content(Document d) {
        Element r = d.getDocumentElement();
        if (!r.getTagName().equals("layout")) return r;
        for (Node c = r.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && !((Element) c).getTagName().equals("data")) return (Element) c;
        throw new IllegalStateException("empty <layout>");
    }

    // Drops the <layout>/<data> wrapper and @{...} binding expressions.
    static String stripLayout(Path f) throws Exception {
        Document d = parse(f);
        Element root = d.getDocumentElement(), c = content(d);
        // Namespace declarations on the <layout> wrapper are copied onto the content element
        // unless it has its own, so prefixes such as android: stay bound once the wrapper is gone.
        if (c != root) {
            NamedNodeMap at = root.getAttributes();
            for (int i = 0; i < at.getLength(); i++) {
                Attr x = (Attr) at.item(i);
                if (x.getName().startsWith("xmlns") && !c.hasAttribute(x.getName())) c.setAttribute(x.getName(), x.getValue());
            }
            // The content element becomes the document root, together with everything below it.
            d.replaceChild(c, root);
        }
        // Lists every element in document order, the new root included.
        NodeList all = d.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            NamedNodeMap at = e.getAttributes();
            // Goes backwards because removeAttribute shrinks the live attribute map; going
            // forwards would skip the attribute after each removed one.
            for (int j = at.getLength() - 1; j >= 0; j--)
                if (at.item(j).getNodeValue().startsWith("@{") || at.item(j).getNodeValue().startsWith("@={")) e.removeAttribute(at.item(j).getNodeName());
        }
        StringWriter w = new StringWriter();
        // An identity transform serialises the edited DOM back to XML text.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(w));
        return w.toString();
    }

    static Set<String> frameworkClasses;
    static String viewType(String tag, Element e) throws IOException {
        // A <view> tag takes its type from the class attribute, or View without one.
        if (tag.equals("view")) tag = e.getAttribute("class").isEmpty() ? "View" : e.getAttribute("class");
        // Qualified names are kept, with $ for nested classes turned into . so they work in Java
        // source.
        if (tag.contains(".")) return tag.replace('$', '.');
        // The framework jar named by the androidAll system property is read once, and its entry
        // names are cached; if the property is missing or empty the set stays empty.
        if (frameworkClasses == null) {
            frameworkClasses = new HashSet<>();
            String jar = System.getProperty("androidAll", "");
            if (!jar.isEmpty() && Files.exists(Paths.get(jar)))
                try (ZipFile z = new ZipFile(jar)) { for (ZipEntry x : Collections.list(z.entries())) frameworkClasses.add(x.getName()); }
        }
        // Tries the packages in this order and takes the first that has the class, so "TextView"
        // is found as android/widget/TextView.class.
        for (String p : new String[] {"android.widget.", "android.webkit.", "android.app.", "android.view."})
            if (frameworkClasses.contains((p + tag).replace('.', '/') + ".class")) return p + tag;
        // Used when the jar can't decide: a few known names go to android.view or android.webkit,
        // and anything else to android.widget.
        return (tag.equals("View") || tag.equals("ViewGroup") || tag.equals("ViewStub") || tag.equals("SurfaceView")
            || tag.equals("TextureView") ? "android.view." : tag.equals("WebView") ? "android.webkit." : "android.widget.") + tag;
    }

    /**
     * Splits on underscores and capitalises each part; "item_title" gives "ItemTitle", or
     * "itemTitle" when upper is false, and empty parts from "a__b" are skipped.
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) if (!part.isEmpty()) b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        if (!upper && b.length() > 0) b.setCharAt(0, Character.toLowerCase(b.charAt(0)));
        return b.toString();
    }

    static void genBindings(Path srcRes) throws Exception {
        Path gen = out.resolve("generated-sources/bindings");
        deleteTree(gen);
        String bpkg = appPkg + ".databinding", R = appPkg + ".R";
        // Folders are sorted, so "layout" is read before "layout-land", and putIfAbsent keeps the
        // first file found for each name; the TreeMap orders the generated classes by name.
        Map<String, Path> layouts = new TreeMap<>();
        for (Path d : list(srcRes).filter(d -> d.getFileName().toString().matches("layout(-.*)?")).sorted().collect(Collectors.toList()))
            for (Path f : list(d).filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()))
                layouts.putIfAbsent(f.getFileName().toString().replaceAll("\\.xml$", ""), f);
        Set<String> merges = new HashSet<>();
        for (Map.Entry<String, Path> l : layouts.entrySet())
            try { if (content(parse(l.getValue())).getTagName().equals("merge")) merges.add(l.getKey()); } catch (Exception ignored) {}
        StringBuilder mapper = new StringBuilder();
        for (Map.Entry<String, Path> l : layouts.entrySet()) {
            String name = l.getKey(), cls = camel(name, true) + "Binding";
            Element root;
            try { root = content(parse(l.getValue())); }
            catch (Exception ex) { System.out.println("[WARNING] binding: " + l.getValue() + ": " + ex.getMessage()); continue; }
            boolean merge = root.getTagName().equals("merge");
            // Merge and include roots are typed as plain View in getRoot.
            String rootType = merge ? "android.view.View" : root.getTagName().equals("include") ? "android.view.View" : viewType(root.getTagName(), root);
            StringBuilder fields = new StringBuilder(), init = new StringBuilder();
            Set<String> seen = new HashSet<>();
            List<Element> els = new ArrayList<>();
            // Collects the root and all its descendants depth-first, so fields appear in document
            // order.
            collect(root, els);
            for (Element e : els) {
                String id = e.getAttribute("android:id");
                if (!id.startsWith("@+id/") && !id.startsWith("@id/")) continue;
                id = id.substring(id.indexOf('/') + 1);
                String f = camel(id, false), tag = e.getTagName();
                // seen.add runs before the tag check, so an id on requestFocus or tag still takes
                // its field name; a second view that maps to the same camel-case name gets no
                // field.
                if (!seen.add(f) || tag.equals("requestFocus") || tag.equals("tag")) continue;
                if (tag.equals("include")) {
                    String inc = e.getAttribute("layout").replaceFirst("^@layout/", "");
                    // An include of a layout that is not in this res tree gets no field.
                    if (!layouts.containsKey(inc)) continue;
                    String t = camel(inc, true) + "Binding";
                    // A merge layout has no root view of its own, so its binding is built on the
                    // including root rather than looked up by id.
                    if (merges.contains(inc)) {
                        fields.append("    public final ").append(t).append(' ').append(f).append(";\n");
                        init.append("        this.").append(f).append(" = ").append(t).append(".bind(root);\n");
                        continue;
                    }
                    fields.append("    public final ").append(t).append(' ').append(f).append(";\n");
                    // A normal include is found by its id, and its binding is null when the view
                    // is absent.
                    init.append("        View _").append(f).append(" = root.findViewById(").append(R).append(".id.").append(id).append(");\n")
                        .append("        this.").append(f).append(" = _").append(f).append(" == null ? null : ").append(t).append(".bind(_").append(f).append(");\n");
                } else {
                    // A fragment tag gets a View field, since its class isn't a view type.
                    String t = tag.equals("fragment") ? "android.view.View" : viewType(tag, e);
                    fields.append("    public final ").append(t).append(' ').append(f).append(";\n");
                    init.append("        this.").append(f).append(" = root.findViewById(").append(R).append(".id.").append(id).append(");\n");
                }
            }
            // A merge layout is inflated straight into parent and bound to it; other layouts are
            // inflated detached and added to parent only when attach is true.
            String inflate = merge
                ? "        inflater.inflate(" + R + ".layout." + name + ", parent, true);\n        return bind(parent);\n"
                : "        View root = inflater.inflate(" + R + ".layout." + name + ", parent, false);\n        if (attach) parent.addView(root);\n        return bind(root);\n";
            // The generated class extends ViewDataBinding, keeps no bindings (every override is a
            // no-op), and builds all its fields in the constructor.
            String src = "// Generated from res/layout/" + name + ".xml by buildtools/AndroidBuild.java\npackage " + bpkg + ";\n\n"
                + "import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n\n"
                + "public class " + cls + " extends androidx.databinding.ViewDataBinding {\n" + fields
                + "\n    protected " + cls + "(View root) {\n        super((Object) null, root, 0);\n" + init + "        setRootTag(root);\n    }\n\n"
                + "    @Override public " + rootType + " getRoot() { return (" + rootType + ") super.getRoot(); }\n"
                + "    public static " + cls + " inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }\n"
                + "    public static " + cls + " inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {\n" + inflate + "    }\n"
                + "    public static " + cls + " bind(View root) { return new " + cls + "(root); }\n"
                + "    @Override protected void executeBindings() {}\n    @Override public void invalidateAll() {}\n"
                + "    @Override public boolean hasPendingBindings() { return false; }\n"
                + "    @Override public boolean setVariable(int id, Object value) { return false; }\n"
                + "    @Override protected boolean onFieldChange(int id, Object o, int field) { return false; }\n}\n";
            write(gen.resolve(bpkg.replace('.', '/')).resolve(cls + ".java"), src.getBytes(StandardCharsets.UTF_8));
            // Adds one dispatch line per layout to the mapper that maps a layout id to that
            // layout's bind method.
            mapper.append("        if (layoutId == ").append(R).append(".layout.").append(name).append(") return ").append(bpkg).append('.').append(cls).append(".bind(view);\n");
        }
        Path db = gen.resolve("androidx/databinding");
        write(db.resolve("DataBindingComponent.java"), "package androidx.databinding;\n\npublic interface DataBindingComponent {}\n".getBytes(StandardCharsets.UTF_8));
        // The mapper returns null for unknown layout ids and, for a view array, binds the first
        // view.
        write(db.resolve("DataBinderMapperImpl.java"), ("package androidx.databinding;\n\nimport android.view.View;\n\n"
            + "public class DataBinderMapperImpl extends DataBinderMapper {\n"
            + "    @Override public ViewDataBinding getDataBinder(DataBindingComponent c, View view, int layoutId) {\n" + mapper + "        return null;\n    }\n"
            + "    @Override public ViewDataBinding getDataBinder(DataBindingComponent c, View[] views, int layoutId) {\n"
            + "        return views.length == 0 ? null : getDataBinder(c, views[0], layoutId);\n    }\n"
            + "    @Override public int getLayoutId(String tag) { return 0; }\n"
            + "    @Override public String convertBrIdToString(int id) { return null; }\n}\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Pre-order traversal: an element is added before its child elements.
     */
    static void collect(Element e, List<Element> acc) {
        acc.add(e);
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) collect((Element) c, acc);
    }

    // ---------------------------------------------------------------- files
    static Stream<Path> list(Path d) {
        // The listing is collected at once so the directory stream is closed before returning; a
        // missing folder gives an empty stream, and IOException is wrapped so it can be thrown
        // inside stream lambdas.
        try { return Files.isDirectory(d) ? Files.list(d).collect(Collectors.toList()).stream() : Stream.empty(); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /**
     * Creates the parent folders first; Files.write replaces an existing file.
     */
    static void write(Path p, byte[] b) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, b);
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Reverse path order puts children before their parent, so every folder is already empty
        // when it is deleted.
        try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
    }
}
