// Android build steps that Maven lacks, run in generate-sources by gmavenplus:
// 1. unpacks each AAR and puts its classes.jar on the class paths in the AAR's place;
// 2. runs Debian's aapt (v1) over the app's resources and every AAR's resources: the app's R
//    (with a navigation class, as aapt v1 has no navigation type), one R per AAR package, and the
//    resource package that Robolectric reads;
// 3. writes Robolectric's test_config.properties onto the test class path.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def frameworkRes = project.properties['framework.res']
def aarRoot = new File(target, 'aars')
def resRoot = new File(target, 'staged-res')
def rSources = new File(target, 'generated-sources/r')
def rTxtDir = new File(target, 'r-txt')
def appPackage = 'ca.brinera.mobile'

def unzip = { File zip, File into ->
    into.mkdirs()
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(into, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'

def libraries = []   // [package, R.txt, staged res dir]
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) unzip(a.file, dir)
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler = jarHandler
    }
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = (manifest.text =~ /package="([^"]+)"/)[0][1]
    def res = new File(dir, 'res')
    def staged = null
    if (res.exists() && res.listFiles().length > 0) {
        staged = new File(resRoot, "${a.groupId}-${a.artifactId}")
        // aapt v1 rejects a few aapt2-era forms: rewrite them in a copy.
        res.eachFileRecurse { f ->
            if (f.directory) return
            def out = new File(staged, f.path.substring(res.path.length()))
            out.parentFile.mkdirs()
            if (f.name.endsWith('.xml')) {
                def text = f.text
                if (f.parentFile.name.startsWith('values')) {
                    text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    text = text.replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
                    text = text.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                } else {
                    text = text.replace('"@id/', '"@+id/')
                }
                out.text = text
            } else {
                out.bytes = f.bytes
            }
        }
    }
    def rTxt = new File(dir, 'R.txt')
    if (rTxt.exists() && rTxt.length() > 0) libraries << [pkg, rTxt, staged]
}

// The app's resources: navigation graphs go in as xml.
def appRes = new File(resRoot, 'app')
def appSrc = new File(base, 'src/main/res')
def navigation = []
if (appRes.exists()) appRes.deleteDir()
appSrc.eachFileRecurse { f ->
    if (f.directory) return
    def rel = f.path.substring(appSrc.path.length() + 1)
    if (rel.startsWith('navigation/')) {
        navigation << f.name.replaceAll(/\.xml$/, '')
        rel = 'xml/' + f.name
    }
    def out = new File(appRes, rel)
    out.parentFile.mkdirs()
    if (f.name.endsWith('.xml')) out.text = f.text.replace('@navigation/', '@xml/') else out.bytes = f.bytes
}

rSources.deleteDir(); rSources.mkdirs(); rTxtDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', frameworkRes, '-J', rSources.path, '--output-text-symbols', rTxtDir.path,
           '-F', new File(target, 'resources.ap_').path, '-S', appRes.path]
libraries.findAll { it[2] != null }.each { cmd += ['-S', it[2].path] }
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def output = proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + output)
if (output.trim()) log.info(output)

// Values that aapt gave, by "type name".
def values = [:]
new File(rTxtDir, 'R.txt').eachLine { line ->
    def m = line =~ /^(\S+) (\S+) (\S+) (.*)$/
    if (m) values[m[0][2] + ' ' + m[0][3]] = m[0][4]
}

// The app's R gets the navigation class.
def appR = new File(rSources, appPackage.replace('.', '/') + '/R.java')
def navClass = '    public static final class navigation {\n' +
        navigation.collect { "        public static final int ${it}=${values['xml ' + it]};\n" }.join('') + '    }\n'
appR.text = appR.text.replaceFirst(/public final class R \{\n/, 'public final class R {\n' + navClass)

// One R per library package, from that library's R.txt names with the values aapt gave.
def byPackage = [:].withDefault { new TreeMap() }
libraries.each { lib ->
    lib[1].eachLine { line ->
        def m = line =~ /^(\S+) (\S+) (\S+) (.*)$/
        if (!m) return
        def (javaType, type, name) = [m[0][1], m[0][2], m[0][3]]
        def value = values[type + ' ' + name]
        if (value == null) return
        byPackage[lib[0]][type + ' ' + name] = [javaType, type, name, value]
    }
}
byPackage.each { pkg, entries ->
    if (pkg == appPackage) return
    def sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    entries.values().groupBy { it[1] }.each { type, list ->
        sb << "    public static final class ${type} {\n"
        list.each { e ->
            def v = e[0] == 'int[]' ? "new int[] ${e[3]}" : e[3]
            sb << "        public static ${e[0] == 'int[]' ? '' : 'final '}${e[0]} ${e[2]} = ${v};\n"
        }
        sb << '    }\n'
    }
    sb << '}\n'
    def out = new File(rSources, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = sb.toString()
}
project.addCompileSourceRoot(rSources.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').absolutePath}\n" +
        "android_resource_apk=${new File(target, 'resources.ap_').absolutePath}\n" +
        "android_custom_package=${appPackage}\n"
