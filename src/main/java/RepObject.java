/**
 * Holds one repository question record as eight strings, set once in the constructor and read back
 * through getters; toString lists all eight as "name = value" pairs.
 */
public class RepObject {
    private String treeinfo,template,type,component,question,timeout,group,description;
    /**
     * Stores the values as given, with no checks, so any of them may be null; toString then prints
     * "null" for it.
     */
    public RepObject(String treeinfo, String template, String type, String component, String question, String timeout, String group, String description) {
        this.treeinfo = treeinfo ; this.template = template ; this.type = type ; this.component = component ; this.question = question ;
        this.timeout = timeout ; this.group = group ;  this.description = description ;
    }
    
    public String toString()
    {
        return("treeinfo = " + treeinfo + "; template = " + template + "; type = " + type + "; component = " + component + "; question = " + question +
                "; timeout = " + timeout + "; group = " + group + "; description = " + description);
    }
    
    public String getTreeinfo()  { return treeinfo ; }
    public String getTemplate()  { return template ; }
    public String getType()      { return type ; }
    public String getComponent() { return component ; }
    public String getQuestion()  { return question ; }
    public String getTimeout()   { return timeout ; }
    public String getGroup()     { return group ; }
    public String getdescription() { return description ; }
}
