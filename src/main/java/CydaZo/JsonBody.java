package CydaZo;

/**
 * A JSON object built from path, value and flags: add("/json/channel", "C1", flags) sets the
 * field "channel", and "json/profile/status_text" a field of the nested object "profile". The
 * flags say how the value is written (JsonNode.TYPE_MAP gives them for a SQL type): quoted, or
 * with JsonNode.RAW_TYPE as it is (a number, a boolean, JSON text). Without includeAll, empty
 * values are left out.
 */
public class JsonBody {
    private JsonNode root;
    private boolean includeAll;

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public void add(String path, String value, int flags) throws ProcessingException {
        if (PropertyUtils.isEmpty(value) && !includeAll)
            return;
        if (root == null)
            root = new JsonNode(JsonNode.OBJECT, "json");
        String[] names = path.replaceAll("^/?json/", "").split("/");
        JsonNode object = root;
        for (int i = 0; i < names.length - 1; i++) {
            JsonNode next = null;
            for (JsonNode child : object.getChildren())
                if (child.getName().equals(names[i]))
                    next = child;
            if (next == null)
                object.addChild(next = new JsonNode(JsonNode.OBJECT, names[i]));
            object = next;
        }
        object.addChild(new JsonNode(JsonNode.VALUE, names[names.length - 1], value, flags));
    }

    @Override
    public String toString() {
        return root == null ? "{}" : root.toJson("", false);
    }
}
