/*
 * Demo service with two anonymous actions, one for GET and one for POST, that read a name from
 * NameParams and return a string in a SingleResult.
 */
package example.core.demo.hello.service;

import bradaza.core.Anonymous;
import bradaza.core.Get;
import bradaza.core.Post;
import bradaza.core.ServiceContext;
import bradaza.core.SingleResult;
import bradaza.core.annotation.Description;

@Description("Greetings")
public class HelloService {

    public static class NameParams {
        @Description("who to greet")
        private String name;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /** GET /api/example/demo/hello/hello/greet/v1?name=Ann */
    @Get
    @Anonymous
    @Description("Greets the name in the query")
    public SingleResult<String> helloGreet(ServiceContext context, NameParams params) {
        // A missing name is formatted as "Hello, null".
        return new SingleResult<>(String.format("Hello, %s", params.getName()));
    }

    /** POST /api/example/demo/hello/hello/echo/v1 with {"name":"Ann"} */
    @Post
    @Anonymous
    @Description("Echoes the name of the JSON body")
    public SingleResult<String> helloEcho(ServiceContext context, NameParams params) {
        // Returns the name unchanged, or null when the body has none.
        return new SingleResult<>(params.getName());
    }
}
