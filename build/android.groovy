// Android build step for plain Maven (run by gmavenplus at generate-sources):
// puts each AAR's classes.jar on the class path, merges the app's and the AARs' res/ into one folder,
// runs aapt once for R and the resource package, writes Robolectric's test_config.properties,
// and adds stubs/ as source roots (stubs/lib with the app, stubs/host with the tests).
import groovy.xml.XmlParser
import groovy.xml.XmlNodePrinter
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
def merged = new File(target, 'merged-res')
def genDir = new File(target, 'generated-sources/aapt')
def apDir = new File(target, 'aapt')

def unzip = { File zip, File dest ->
    def zf = new ZipFile(zip)
    zf.entries().each { e ->
        def out = new File(dest, e.name)
        if (e.directory) { out.mkdirs() } else {
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << zf.getInputStream(e) }
        }
    }
    zf.close()
}

// 1. AARs: unzip, point each artifact at its classes.jar
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def resDirs = [new File(base, 'src/main/res')]
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dest = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dest, 'AndroidManifest.xml').exists()) unzip(a.file, dest)
    def classes = new File(dest, 'classes.jar')
    if (!classes.exists()) { classes.parentFile.mkdirs(); new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close() }
    a.file = classes
    a.artifactHandler = jarHandler
    if (new File(dest, 'res').isDirectory()) resDirs << new File(dest, 'res')
    def pkg = new XmlParser(false, false).parse(new File(dest, 'AndroidManifest.xml')).attribute('package')
    if (pkg && !packages.contains(pkg)) packages << pkg
}

// 2. one res/ folder: the first definition of a value wins, an attr is defined once,
//    declare-styleables are unioned, public entries dropped
merged.deleteDir()
merged.mkdirs()
def values = [:]          // qualifier folder -> [key -> Node]
def attrs = [:]           // attr name -> Node (top-level definition)
def styleables = [:]      // name -> LinkedHashSet of attr names
def hasFormat = { n -> n.attribute('format') != null || !n.children().isEmpty() }
resDirs.findAll { it.isDirectory() }.each { res ->
    res.listFiles().sort { it.name }.each { dir ->
        if (dir.name.startsWith('values')) {
            def map = values.computeIfAbsent(dir.name) { [:] }
            dir.listFiles().findAll { it.name.endsWith('.xml') }.sort { it.name }.each { f ->
                new XmlParser(false, false).parse(f).children().each { n ->
                    if (!(n instanceof Node)) return
                    String kind = n.name()
                    String name = n.attribute('name')
                    if (kind in ['public', 'eat-comment', 'java-symbol'] || name == null) return
                    if (kind == 'attr') {
                        def old = attrs[name]
                        if (old == null || (!hasFormat(old) && hasFormat(n))) attrs[name] = n
                    } else if (kind == 'declare-styleable') {
                        def set = styleables.computeIfAbsent(name) { new LinkedHashSet() }
                        n.children().findAll { it instanceof Node && it.name() == 'attr' }.each { at ->
                            String an = at.attribute('name')
                            set << an
                            if (!an.startsWith('android:')) {
                                def old = attrs[an]
                                if (old == null || (!hasFormat(old) && hasFormat(at))) attrs[an] = at
                            }
                        }
                    } else {
                        String type = kind == 'item' ? (n.attribute('type') ?: 'item') : kind
                        if (kind.endsWith('-array') || kind == 'array') type = 'array'
                        map.putIfAbsent(type + '/' + name, n)
                    }
                }
            }
        } else {
            dir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
                def out = new File(new File(merged, dir.name), dir.toPath().relativize(f.toPath()).toString())
                if (!out.exists()) { out.parentFile.mkdirs(); out.bytes = f.bytes }
            }
        }
    }
}
def writeValues = { String folder, List nodes ->
    def d = new File(merged, folder)
    d.mkdirs()
    new File(d, 'values.xml').withWriter('UTF-8') { w ->
        w << '<?xml version="1.0" encoding="utf-8"?>\n'
        def root = new Node(null, 'resources', ['xmlns:android': 'http://schemas.android.com/apk/res/android',
                                                'xmlns:tools': 'http://schemas.android.com/tools',
                                                'xmlns:app': 'http://schemas.android.com/apk/res-auto',
                                                'xmlns:xliff': 'urn:oasis:names:tc:xliff:document:1.2',
                                                'xmlns:ns1': 'urn:oasis:names:tc:xliff:document:1.2'])
        nodes.each { root.append(it) }
        def p = new XmlNodePrinter(new PrintWriter(w))
        p.preserveWhitespace = true
        p.print(root)
    }
}
def defaults = values.remove('values') ?: [:]
def top = new ArrayList(defaults.values())
attrs.each { name, n ->
    def copy = new Node(null, 'attr', new LinkedHashMap(n.attributes()))
    n.children().each { if (it instanceof Node) copy.append(it) }
    top << copy
}
styleables.each { name, set ->
    def s = new Node(null, 'declare-styleable', [name: name])
    set.each { s.appendNode('attr', [name: it]) }
    top << s
}
writeValues('values', top)
values.each { folder, map -> writeValues(folder, new ArrayList(map.values())) }

// 3. aapt: R for the app and every AAR package, and the resource package
genDir.mkdirs()
apDir.mkdirs()
def assets = new File(base, 'src/main/assets')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['framework.res'], '-S', merged.path, '-J', genDir.path,
           '-F', new File(apDir, 'resources.ap_').path, '--extra-packages', packages.join(':')]
if (assets.isDirectory()) cmd += ['-A', assets.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException('aapt failed:\n' + err)
project.addCompileSourceRoot(genDir.path)
project.addCompileSourceRoot(new File(base, 'stubs/lib').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/host').path)

// 4. Robolectric's view of the app
def cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_custom_package=com.cyvevex.colorplayer
android_resource_apk=${new File(apDir, 'resources.ap_').path}
android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_merged_assets=${assets.path}
"""
