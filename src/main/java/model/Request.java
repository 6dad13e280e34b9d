package model;

import java.util.HashMap;
import java.util.Map;

public class Request {
    private final Map<String, Object> params = new HashMap<>();

    public boolean isEmpty() {
        return params.isEmpty();
    }
}
