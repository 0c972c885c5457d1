/*
 * Turns calls on an annotated interface, reached through a dynamic proxy, into HTTP requests. On
 * the first call to a method, createMethodEntity reads its verb annotation, @Path and @Body
 * parameters and Call<S, F> return type into an HttpMethodEntity, which is cached per Method. Each
 * call then builds a Request from the base URL, substituted path and serialized body, wraps it in
 * a Call, and starts it through RokoHttp.send before returning. Responses are parsed into the
 * success or failure class and given to the Call, followed by its completion listeners.
 */
package com.fendavan.sdk.http;

import com.fendavan.sdk.http.annotations.Body;
import com.fendavan.sdk.http.annotations.DELETE;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.annotations.POST;
import com.fendavan.sdk.http.annotations.PUT;
import com.fendavan.sdk.http.annotations.Path;
import com.fendavan.sdk.http.callbacks.StopHandle;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.http.request.RequestMethod;
import com.fendavan.sdk.json.Json;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ProxyHttpClient implements InvocationHandler {

    private String baseUrl;

    ProxyHttpClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Concurrent map so entities can be cached from several calling threads; a race only builds an
     * identical entity twice.
     */
    private Map<Method, HttpMethodEntity> methodEntityCache = new ConcurrentHashMap<Method, HttpMethodEntity>();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Object methods such as toString and hashCode run on this handler instead of becoming
        // requests.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        final HttpMethodEntity methodEntity;
        if (methodEntityCache.containsKey(method)) {
            methodEntity = methodEntityCache.get(method);
        } else {
            methodEntity = createMethodEntity(method);
            methodEntityCache.put(method, methodEntity);
        }
        // Methods without a verb annotation send nothing and return null.
        if (methodEntity.isValid()) {

            final Request request = createRequest(methodEntity, args);
            final Call call = new Call(request) {
                // Set only inside execute, so stop before execute does nothing.
                private StopHandle stopHandle = null;

                @Override
                public void stop() {
                    if (stopHandle != null) {
                        stopHandle.stop();
                    }
                }

                @Override
                void execute() {
                    ResponseCallback callback = createCallback(methodEntity, this);
                    stopHandle = RokoHttp.send(request, callback);
                }
            };
            // The request is started before the Call is returned, which is why Call replays stored
            // results to late subscribers.
            call.execute();
            // Methods not declared to return Call still send their request, with a null callback
            // passed to RokoHttp.send, and return null.
            if (methodEntity.withCallback()) {
                return call;
            }
        }
        return null;
    }

    private Request createRequest(HttpMethodEntity methodEntity, Object[] args) {
        final String url = prepareUrl(methodEntity, args);
        // Without a @Body argument the request body is the empty string.
        String body = "";
        if (methodEntity.hasBody()) {
            body = prepareBody(args[methodEntity.getBodyArgIndex()]);
        }
        return new Request(url, methodEntity.getMethod(), null, ContentType.APPLICATION_JSON, body);
    }

    private ResponseCallback createCallback(final HttpMethodEntity methodEntity, final Call call) {
        ResponseCallback callback = null;
        if (methodEntity.withCallback()) {
            callback = new ResponseCallback() {
                @Override
                public void success(Response response) {
                    // Typed listeners are notified before completion listeners receive the raw
                    // Response.
                    call.success(parseResponse(response, methodEntity.getSuccessResponseClass()));
                    call.doOnComplete(response);
                }

                @Override
                public void failure(Response response) {
                    call.failure(parseResponse(response, methodEntity.getFailureResponseClass()));
                    call.doOnComplete(response);
                }
            };
        }
        return callback;
    }

    private String prepareUrl(HttpMethodEntity methodEntity, Object[] args) {
        // Example: path "/users/{id}" with @Path("id") on argument 0 set to 42 gives the base URL
        // plus "/users/42"; every occurrence is replaced, and a null argument becomes the text
        // "null".
        String url = baseUrl + methodEntity.getPath();
        if (args == null) {
            return url;
        }
        for (int i = 0; i < args.length; i++) {
            String pathForReplace = methodEntity.getPathPartByIndex(i);
            if (pathForReplace != null) {
                url = url.replace("{" + pathForReplace + "}", String.valueOf(args[i]));
            }
        }
        return url;
    }

    private Object parseResponse(Response response, Class target) {
        // String and Response targets bypass JSON, returning the raw body or the whole Response;
        // any other class goes through Json.parse.
        if (target == String.class) {
            return response.body;
        }
        if (target == Response.class) {
            return response;
        }
        return Json.parse(response.body, target);
    }

    private String prepareBody(Object body) {
        // A String body is sent unchanged, so already-built JSON is not serialized a second time
        // as a string literal.
        if (body instanceof String) {
            return (String) body;
        }
        return Json.serialize(body);
    }

    private HttpMethodEntity createMethodEntity(Method method) {
        HttpMethodEntity entity = new HttpMethodEntity();

        final Annotation[][] parametersAnnotations = method.getParameterAnnotations();
        // If several parameters carry @Body, the last one wins.
        for (int i = 0; i < parametersAnnotations.length; i++) {
            for (int j = 0; j < parametersAnnotations[i].length; j++) {
                if (parametersAnnotations[i][j] instanceof Path) {
                    entity.addPathRelation(i, ((Path) parametersAnnotations[i][j]).value());
                } else if (parametersAnnotations[i][j] instanceof Body) {
                    entity.setBodyArgIndex(i);
                }
            }
        }


        final Annotation[] annotations = method.getAnnotations();
        // The first verb annotation in getAnnotations order sets the verb and path, and the loop
        // stops there.
        for (Annotation annotation : annotations) {
            if (annotation instanceof POST) {
                entity.setMethod(RequestMethod.POST);
                entity.setPath(((POST) annotation).value());
                break;
            } else if (annotation instanceof GET) {
                entity.setMethod(RequestMethod.GET);
                entity.setPath(((GET) annotation).value());
                break;
            } else if (annotation instanceof DELETE) {
                entity.setMethod(RequestMethod.DELETE);
                entity.setPath(((DELETE) annotation).value());
                break;
            } else if (annotation instanceof PUT) {
                entity.setMethod(RequestMethod.PUT);
                entity.setPath(((PUT) annotation).value());
                break;
            }
        }
        Type methodType = method.getGenericReturnType();
        // Only a raw type of exactly Call qualifies, and both type arguments must be plain classes
        // for the casts to succeed.
        if (methodType instanceof ParameterizedType
                && ((ParameterizedType) methodType).getRawType() == Call.class) {
            Type[] responseTypes = ((ParameterizedType) methodType).getActualTypeArguments();
            entity.setSuccessResponseClass((Class) responseTypes[0]);
            entity.setFailureResponseClass((Class) responseTypes[1]);
        }
        return entity;
    }
}
