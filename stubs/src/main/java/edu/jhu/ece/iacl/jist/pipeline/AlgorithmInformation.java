// Stand-in for the pipeline host's AlgorithmInformation: the descriptive data of an algorithm.
package edu.jhu.ece.iacl.jist.pipeline;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmInformation {
    /** An author with e-mail and website. */
    public static class AlgorithmAuthor {
        public final String name, email, website;
        public AlgorithmAuthor(String name, String email, String website) {
            this.name = name; this.email = email; this.website = website;
        }
        public String toString() { return name + " <" + email + ">"; }
    }

    /** A reference to cite. */
    public static class Citation {
        public final String text;
        public Citation(String text) { this.text = text; }
        public String toString() { return text; }
    }

    private final List<AlgorithmAuthor> authors = new ArrayList<>();
    private final List<Citation> citations = new ArrayList<>();
    private String website = "", description = "", longDescription = "", affiliation = "", version = "";
    private boolean editable = true;
    private DevelopmentStatus status = DevelopmentStatus.NotSpecified;

    public void add(AlgorithmAuthor author) { authors.add(author); }
    public void add(Citation citation) { citations.add(citation); }
    public List<AlgorithmAuthor> getAuthors() { return authors; }
    public List<Citation> getCitations() { return citations; }
    public void setWebsite(String website) { this.website = website; }
    public String getWebsite() { return website; }
    public void setDescription(String description) { this.description = description; }
    public String getDescription() { return description; }
    public void setLongDescription(String text) { this.longDescription = text; }
    public String getLongDescription() { return longDescription; }
    public void setAffiliation(String affiliation) { this.affiliation = affiliation; }
    public String getAffiliation() { return affiliation; }
    public void setVersion(String version) { this.version = version; }
    public String getVersion() { return version; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public boolean isEditable() { return editable; }
    public void setStatus(DevelopmentStatus status) { this.status = status; }
    public DevelopmentStatus getStatus() { return status; }
}
