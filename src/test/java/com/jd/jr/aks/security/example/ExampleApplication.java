/*
 * A Spring Boot application that enables AKS security in local mode with ENC( ) markers. After
 * start-up, run prints example.password as three separate consumers see it. The first is a lookup
 * on the Environment, the second a field injected through @Value, and the third a bean bound
 * through @ConfigurationProperties. The three printed lines let a reader compare the three routes
 * side by side.
 */
package com.jd.jr.aks.security.example;

import com.jd.jr.aks.security.configuration.EnableAksSecurity;
import com.jd.jr.aks.security.configuration.EnvMode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.core.env.Environment;

/**
 * The example: a Spring Boot application whose application.properties holds a value that the CLI
 * encrypted. It prints what the Environment, an @Value field and an @ConfigurationProperties bean
 * see.
 */
@SpringBootApplication
@EnableAksSecurity(mode = EnvMode.LOCAL, prefix = "ENC(", suffix = ")")
@EnableConfigurationProperties(ExampleApplication.ExampleProperties.class)
public class ExampleApplication implements CommandLineRunner {

    @Autowired
    Environment environment;

    /**
     * Resolved once during injection, so this field keeps whatever value the property sources gave
     * at that time.
     */
    @Value("${example.password}")
    String password;

    @Autowired
    ExampleProperties properties;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Runs after the context has started, so all three sources of the value are ready.
     */
    @Override
    public void run(String... args) {
        System.out.println("Environment:              example.password=" + environment.getProperty("example.password"));
        System.out.println("@Value:                   example.password=" + password);
        System.out.println("@ConfigurationProperties: example.password=" + properties.getPassword());
    }

    /**
     * Bound under the example prefix, so example.password reaches password through setPassword
     * during binding rather than through a placeholder.
     */
    @ConfigurationProperties("example")
    public static class ExampleProperties {

        private String password;

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
